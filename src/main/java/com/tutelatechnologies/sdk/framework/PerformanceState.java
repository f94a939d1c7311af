/*
 * Holds one status constant, NOT_PERFORMED, whose code -1 is read through code or getCode.
 */
package com.tutelatechnologies.sdk.framework;

/** A performance reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum PerformanceState {
    NOT_PERFORMED(-1);

    public final int code;

    PerformanceState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
