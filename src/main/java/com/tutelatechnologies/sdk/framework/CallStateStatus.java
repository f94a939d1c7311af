/*
 * A status enum with one constant; getCode returns -1 for NOT_PERFORMED.
 */
package com.tutelatechnologies.sdk.framework;

/** The call state reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum CallStateStatus {
    NOT_PERFORMED(-1);

    public final int code;

    CallStateStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
