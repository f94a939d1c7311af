/*
 * Groups network types into radio generations with fixed codes: fromNetworkType maps a NetworkType
 * through a switch, and fromCode turns a stored code back into a constant by scanning values().
 */
package com.tutelatechnologies.sdk.framework;

/** A cell's radio generation. UNKNOWN is 0 and NOT_PERFORMED -1. */
public enum RadioType {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    _2G(1),
    _3G(2),
    _4G(3),
    _5G(4),
    CDMA(5),
    TD_SCDMA(6);

    public final int code;

    RadioType(int code) {
        this.code = code;
    }

    public int getType() {
        return code;
    }

    public int getTypeCode() {
        return code;
    }

    /** A null network type gives null. */
    public static RadioType fromNetworkType(NetworkType networkType) {
        // Callers must handle this null result, which is distinct from UNKNOWN.
        if (networkType == null) return null;
        switch (networkType) {
            case GPRS: case EDGE: case GSM: case IDEN:
                return _2G;
            case UMTS: case HSDPA: case HSUPA: case HSPA: case HSPAP:
                return _3G;
            case CDMA: case XRTT: case EVDO0: case EVDOA: case EVDOB: case EHRPD:
                return CDMA;
            case TD_SCDMA:
                return TD_SCDMA;
            // NR reported on an LTE cell counts as 4G, so FIVEG_LTE lands here while FIVEG_UNKNOWN
            // counts as 5G.
            case LTE: case LTE_CA: case FIVEG_LTE:
                return _4G;
            case NR_5G: case FIVEG_UNKNOWN:
                return _5G;
            // UNKNOWN and IWLAN fall through to here.
            default:
                return UNKNOWN;
        }
    }

    /** The type of a code; an unlisted code gives UNKNOWN. */
    public static RadioType fromCode(int code) {
        for (RadioType type : values()) {
            if (type.code == code) return type;
        }
        return UNKNOWN;
    }
}
