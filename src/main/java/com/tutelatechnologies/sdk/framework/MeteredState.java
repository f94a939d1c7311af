/*
 * Codes metering as METERED 1 or NOT_METERED 2, next to UNKNOWN 0 and NOT_PERFORMED -1; getCode
 * returns the public code field.
 */
package com.tutelatechnologies.sdk.framework;

/** Whether the connection is metered. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum MeteredState {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    METERED(1),
    NOT_METERED(2);

    public final int code;

    MeteredState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
