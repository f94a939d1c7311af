// Stand-in for ExoPlayer's util.MimeTypes: the MIME type of a codec string for the common
// video and audio codecs, and whether a MIME type is video.
package com.google.android.exoplayer2.util;

import java.util.Locale;

public final class MimeTypes {
    private static final String[][] CODEC_PREFIXES = {
            {"avc1", "video/avc"}, {"avc3", "video/avc"},
            {"hev1", "video/hevc"}, {"hvc1", "video/hevc"},
            {"dvh1", "video/dolby-vision"}, {"dvhe", "video/dolby-vision"},
            {"vp09", "video/x-vnd.on2.vp9"}, {"vp9", "video/x-vnd.on2.vp9"},
            {"vp08", "video/x-vnd.on2.vp8"}, {"vp8", "video/x-vnd.on2.vp8"},
            {"av01", "video/av01"},
            {"mp4a", "audio/mp4a-latm"}, {"ac-3", "audio/ac3"}, {"ec-3", "audio/eac3"},
            {"opus", "audio/opus"}, {"vorbis", "audio/vorbis"}, {"flac", "audio/flac"},
    };

    /** Null for null or an unknown codec. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        String lower = codec.trim().toLowerCase(Locale.US);
        // Matches only a prefix from this table; ExoPlayer knows many more codecs and also reads
        // the object type after mp4a.
        for (String[] prefix : CODEC_PREFIXES) {
            if (lower.startsWith(prefix[0])) {
                return prefix[1];
            }
        }
        return null;
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }
}
