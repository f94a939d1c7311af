/*
 * Codes the mobile data setting and the data roaming setting as one value. Each setting is on, off
 * or unsupported, and codes 1 to 8 cover those pairs; no constant exists for both unsupported.
 */
package com.tutelatechnologies.sdk.framework;

/** Mobile data and data roaming settings together. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum DataRoamingState {
    NOT_PERFORMED(-1),
    DATA_OFF_ROAMING_OFF(1),
    DATA_OFF_ROAMING_ON(2),
    DATA_OFF_ROAMING_UNSUPPORTED(3),
    DATA_ON_ROAMING_OFF(4),
    DATA_ON_ROAMING_ON(5),
    DATA_ON_ROAMING_UNSUPPORTED(6),
    DATA_UNSUPPORTED_ROAMING_OFF(7),
    DATA_UNSUPPORTED_ROAMING_ON(8);

    public final int code;

    DataRoamingState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
