/*
 * Two Wi-Fi reading statuses, UNKNOWN (0) and NOT_PERFORMED (-1), each exposing its code.
 */
package com.tutelatechnologies.sdk.framework;

/** The Wi-Fi reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum WifiStatus {
    UNKNOWN(0),
    NOT_PERFORMED(-1);

    public final int code;

    WifiStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
