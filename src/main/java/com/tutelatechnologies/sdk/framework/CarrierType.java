/*
 * Connection kinds with codes 0 to 9, plus a reverse lookup from code to kind.
 */
package com.tutelatechnologies.sdk.framework;

/** The kind of connection the device has. UNKNOWN is 0. */
public enum CarrierType {
    UNKNOWN(0),
    NONE(1),
    MOBILE(2),
    MOBILE_ROAMING(3),
    WIFI(4),
    WIFI_ROAMING(5),
    ETHERNET(6),
    NO_SERVICE(7),
    CALL_SERVICE_ONLY(8),
    CALL_SERVICE_ONLY_ROAMING(9);

    public final int code;

    CarrierType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The type of a code; an unlisted code gives UNKNOWN. */
    public static CarrierType fromCode(int code) {
        // A linear search over values(): 4 gives WIFI, while 10 or -1 fall through to UNKNOWN.
        for (CarrierType type : values()) {
            if (type.code == code) return type;
        }
        return UNKNOWN;
    }
}
