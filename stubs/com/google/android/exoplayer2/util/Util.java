// Stand-in for ExoPlayer's util.Util: splitting an RFC 6381 codecs string.
package com.google.android.exoplayer2.util;

public final class Util {
    /** "avc1.4d401f, mp4a.40.2" gives its two codecs; null or blank gives none. */
    public static String[] splitCodecs(String codecs) {
        if (codecs == null || codecs.trim().isEmpty()) {
            return new String[0];
        }
        return codecs.trim().split("(\\s*,\\s*)");
    }
}
