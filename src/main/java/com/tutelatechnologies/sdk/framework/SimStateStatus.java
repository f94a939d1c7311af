/*
 * Holds one SIM-state status constant, NOT_PERFORMED, with code -1 read through code or getCode.
 */
package com.tutelatechnologies.sdk.framework;

/** The SIM state reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum SimStateStatus {
    NOT_PERFORMED(-1);

    public final int code;

    SimStateStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
