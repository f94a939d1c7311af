/*
 * Holds only the NOT_PERFORMED code, -1, which getCode and the public code field both return.
 */
package com.tutelatechnologies.sdk.framework;

/** The device ID reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum DeviceIdStatus {
    NOT_PERFORMED(-1);

    public final int code;

    DeviceIdStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
