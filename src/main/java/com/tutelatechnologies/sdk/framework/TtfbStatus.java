/*
 * Two time-to-first-byte statuses, NOT_PERFORMED (-1) and ERROR (-2), each exposing its integer
 * code.
 */
package com.tutelatechnologies.sdk.framework;

/** A time-to-first-byte test's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum TtfbStatus {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    TtfbStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
