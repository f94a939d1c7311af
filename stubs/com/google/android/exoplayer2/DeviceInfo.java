// Stand-in for ExoPlayer 2's DeviceInfo: playback type and volume range. Field keys are the field
// numbers in base 36.
package com.google.android.exoplayer2;

public final class DeviceInfo implements Bundleable {
    public final int playbackType;
    public final int minVolume;
    public final int maxVolume;

    public DeviceInfo(int playbackType, int minVolume, int maxVolume) {
        this.playbackType = playbackType;
        this.minVolume = minVolume;
        this.maxVolume = maxVolume;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
