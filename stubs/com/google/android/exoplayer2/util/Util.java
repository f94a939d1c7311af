// Stand-in for ExoPlayer's util.Util: the device's SDK level, and splitting an RFC 6381 codecs
// string.
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    /** "avc1.4d401f, mp4a.40.2" gives its two codecs; null or blank gives none. */
    public static String[] splitCodecs(String codecs) {
        // A blank string gives no codecs here; ExoPlayer tests only for an empty string, so a
        // blank one gives a single empty codec.
        if (codecs == null || codecs.trim().isEmpty()) {
            return new String[0];
        }
        return codecs.trim().split("(\\s*,\\s*)");
    }
}
