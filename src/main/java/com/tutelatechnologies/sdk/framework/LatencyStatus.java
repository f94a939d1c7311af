package com.tutelatechnologies.sdk.framework;

/** A latency test's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum LatencyStatus {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    LatencyStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
