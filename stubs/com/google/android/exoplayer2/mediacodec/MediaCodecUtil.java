// Stand-in for ExoPlayer 2's MediaCodecUtil: the pattern of a codec profile number and the codec
// score hook.
package com.google.android.exoplayer2.mediacodec;

import java.util.regex.Pattern;

public final class MediaCodecUtil {
    public static final Pattern PROFILE_PATTERN = Pattern.compile("^\\D?(\\d+)$");

    public interface ScoreProvider<T> {
        int getScore(T t);
    }
}
