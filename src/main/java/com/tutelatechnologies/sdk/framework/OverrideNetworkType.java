/*
 * Names the display override network types with stored codes, and turns a platform override value
 * into a constant by its position in values().
 */
package com.tutelatechnologies.sdk.framework;

/** TelephonyDisplayInfo's override network type. UNKNOWN is 0 and NOT_PERFORMED -1. */
public enum OverrideNetworkType {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    NONE(1),
    LTE_CA(2),
    LTE_ADVANCED_PRO(3),
    NR_NSA(4),
    NR_NSA_MMWAVE(5),
    NR_ADVANCED(6);

    public final int code;

    OverrideNetworkType(int code) {
        this.code = code;
    }

    /** Takes a TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_* value (0 to 5); others give UNKNOWN. */
    public static OverrideNetworkType fromOverrideType(int overrideType) {
        // The index is the value plus two, skipping UNKNOWN and NOT_PERFORMED: 0 gives NONE, 3
        // gives NR_NSA, 5 gives NR_ADVANCED, so the constants must keep their declared order.
        return overrideType >= 0 && overrideType <= 5 ? values()[overrideType + 2] : UNKNOWN;
    }
}
