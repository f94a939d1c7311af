/*
 * Two throughput-test statuses, NOT_PERFORMED (-1) and ERROR (-2), each exposing its integer code.
 */
package com.tutelatechnologies.sdk.framework;

/** A throughput test's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ThroughputStatus {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    ThroughputStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
