/*
 * Maps integer radio codes to named network types and back: each constant holds one code, and
 * fromCode scans values() in declaration order for the first match, so codes must stay unique. The
 * three getters and the two extra lookups all return or use that same code.
 */
package com.tutelatechnologies.sdk.framework;

/**
 * The radio access technology, coded as TelephonyManager's NETWORK_TYPE_* values. FIVEG_LTE (an NR
 * code on an LTE cell) and FIVEG_UNKNOWN (an NR code on another cell) have no platform code.
 */
public enum NetworkType {
    UNKNOWN(0), GPRS(1), EDGE(2), UMTS(3), CDMA(4), EVDO0(5), EVDOA(6), XRTT(7), HSDPA(8),
    HSUPA(9), HSPA(10), IDEN(11), EVDOB(12), LTE(13), EHRPD(14), HSPAP(15), GSM(16),
    TD_SCDMA(17), IWLAN(18), LTE_CA(19), NR_5G(20), FIVEG_LTE(21), FIVEG_UNKNOWN(22);

    public final int code;

    NetworkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getRadioCode() {
        return code;
    }

    /** An unlisted code gives UNKNOWN. */
    public static NetworkType fromCode(int code) {
        // Linear scan of all 23 constants: 13 gives LTE, while 99 or -1 give UNKNOWN.
        for (NetworkType type : values()) {
            if (type.code == code) return type;
        }
        return UNKNOWN;
    }

    public static NetworkType fromRadioCode(int code) {
        return fromCode(code);
    }

    public static NetworkType fromNetworkType(int networkType) {
        return fromCode(networkType);
    }
}
