/*
 * Two signal-reading statuses, NOT_PERFORMED (-1) and ERROR (-2), each exposing its code through
 * code or getCode.
 */
package com.tutelatechnologies.sdk.framework;

/** A signal reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum SignalStatus {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    SignalStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
