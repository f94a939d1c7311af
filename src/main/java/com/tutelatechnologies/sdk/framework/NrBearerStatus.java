/*
 * Pairs each NR bearer frequency-range state with a fixed integer code, read through code or
 * getCode; no lookup from a code back to a constant exists here.
 */
package com.tutelatechnologies.sdk.framework;

/** The NR bearer's frequency range. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum NrBearerStatus {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    ERROR(-2),
    NONE(1),
    FREQUENCY_RANGE_1(2),
    FREQUENCY_RANGE_2(3);

    public final int code;

    NrBearerStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
