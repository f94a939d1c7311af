/*
 * Holds only the NOT_PERFORMED code, -1, which getCode and the public code field both return.
 */
package com.tutelatechnologies.sdk.framework;

/** The data state reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum DataStateStatus {
    NOT_PERFORMED(-1);

    public final int code;

    DataStateStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
