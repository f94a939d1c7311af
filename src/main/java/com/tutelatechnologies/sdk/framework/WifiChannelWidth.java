/*
 * Maps a platform channel-width value to a constant by its position in values(), with a code per
 * width.
 */
package com.tutelatechnologies.sdk.framework;

/** ScanResult's channel width (CHANNEL_WIDTH_* 0 to 5). UNKNOWN is 0 and NOT_PERFORMED -1. */
public enum WifiChannelWidth {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    MHZ_20(1),
    MHZ_40(2),
    MHZ_80(3),
    MHZ_160(4),
    MHZ_80_PLUS_80(5),
    MHZ_320(6);

    public final int value;

    WifiChannelWidth(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static WifiChannelWidth fromValue(int channelWidth) {
        // The index is the width plus two, past UNKNOWN and NOT_PERFORMED: 0 gives MHZ_20, 4 gives
        // MHZ_80_PLUS_80, 5 gives MHZ_320.
        return channelWidth >= 0 && channelWidth <= 5 ? values()[channelWidth + 2] : UNKNOWN;
    }
}
