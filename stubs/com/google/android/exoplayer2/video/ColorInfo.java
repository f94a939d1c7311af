// Stand-in for ExoPlayer 2's video ColorInfo: color space, range and transfer, and HDR static info.
// Field keys are the field numbers in base 36.
package com.google.android.exoplayer2.video;

import com.google.android.exoplayer2.Bundleable;

public final class ColorInfo implements Bundleable {
    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public final byte[] hdrStaticInfo;

    public ColorInfo(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.hdrStaticInfo = hdrStaticInfo;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
