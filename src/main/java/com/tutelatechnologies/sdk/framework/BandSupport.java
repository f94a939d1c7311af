/*
 * Band support as a coded enum; getValue returns the stored code, so SUPPORTED gives 1.
 */
package com.tutelatechnologies.sdk.framework;

/** Whether the device supports a band. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum BandSupport {
    NOT_PERFORMED(-1),
    SUPPORTED(1),
    UNSUPPORTED(2);

    public final int code;

    BandSupport(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
