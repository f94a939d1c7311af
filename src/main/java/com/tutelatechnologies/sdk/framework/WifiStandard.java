/*
 * Maps a Wi-Fi standard value to a constant by scanning for an equal code.
 */
package com.tutelatechnologies.sdk.framework;

/** ScanResult's WIFI_STANDARD_* value (0 unknown to 8 11be). UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum WifiStandard {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    ERROR(-2),
    LEGACY(1),
    IEEE_802_11N(4),
    IEEE_802_11AC(5),
    IEEE_802_11AD(6),
    IEEE_802_11AX(7),
    IEEE_802_11BE(8);

    public final int value;

    WifiStandard(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WifiStandard fromValue(int standard) {
        for (WifiStandard s : values()) {
            // standard > 0 keeps the marker codes out: 0, 2, 3 and negatives give UNKNOWN, while 4
            // gives IEEE_802_11N.
            if (s.value == standard && standard > 0) return s;
        }
        return UNKNOWN;
    }
}
