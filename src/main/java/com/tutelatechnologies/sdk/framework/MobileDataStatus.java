/*
 * Defines only NOT_PERFORMED -1 and NOT_ALLOWED 2; getCode returns the public code field.
 */
package com.tutelatechnologies.sdk.framework;

/** Whether mobile data is allowed. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum MobileDataStatus {
    NOT_PERFORMED(-1),
    NOT_ALLOWED(2);

    public final int code;

    MobileDataStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
