// Stand-in for ExoPlayer 2's MediaCodecUtil: the codec score hook.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public interface ScoreProvider<T> {
        int getScore(T t);
    }
}
