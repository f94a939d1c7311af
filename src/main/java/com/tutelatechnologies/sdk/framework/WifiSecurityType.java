/*
 * Maps a platform security-type value to a constant by its position in values(), each constant
 * storing its code.
 */
package com.tutelatechnologies.sdk.framework;

/**
 * WifiInfo's current security type, coded as its SECURITY_TYPE_* value plus one. UNKNOWN is 0,
 * NOT_PERFORMED -1 and ERROR -2.
 */
public enum WifiSecurityType {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    ERROR(-2),
    OPEN(1), WEP(2), PSK(3), EAP(4), SAE(5), EAP_WPA3_ENTERPRISE_192_BIT(6), OWE(7), WAPI_PSK(8),
    WAPI_CERT(9), EAP_WPA3_ENTERPRISE(10), OSEN(11), PASSPOINT_R1_R2(12), PASSPOINT_R3(13), DPP(14);

    public final int value;

    WifiSecurityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** SECURITY_TYPE_UNKNOWN (-1) and unlisted values give UNKNOWN. */
    public static WifiSecurityType fromValue(int securityType) {
        // The index is the value plus three, past UNKNOWN, NOT_PERFORMED and ERROR: 0 gives OPEN,
        // 2 gives PSK, 13 gives DPP, so the constants must keep their declared order.
        return securityType >= 0 && securityType <= 13 ? values()[securityType + 3] : UNKNOWN;
    }
}
