/*
 * Records a media format's codec string, bitrate, frame rate and dimensions, together with the
 * time window that format covers, and compares itself against another set of format values. The
 * best* fields start at -32768. Like remainingMs, startOffset and timestamps, they stay mutable so
 * callers can update them.
 */
package app.qos;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;
import java.util.List;

public class RenditionInfo {
    public final long baseTime;
    public final long durationMs;
    public long remainingMs;
    public final String codecs;
    public final int width;
    public final int height;
    public final int frameRate;
    public final int bitrate;
    public int bestBitrate = -32768;
    public int bestWidth = -32768;
    public int bestHeight = -32768;
    public long startOffset;
    public List<Long> timestamps = new ArrayList<>();

    public RenditionInfo(long startTime, Format renditionFormat, long endTime, long startOffset) {
        this.startOffset = startOffset;
        this.baseTime = startTime;
        codecs = renditionFormat.codecs;
        bitrate = renditionFormat.bitrate;
        // The frame rate is truncated toward zero, so a 29.97 fps format stores 29, and matches
        // compares against 29.
        frameRate = (int)renditionFormat.frameRate;
        width = renditionFormat.width;
        height = renditionFormat.height;
        // Duration runs from startOffset, not startTime, to endTime: endTime 10000 with
        // startOffset 2500 gives 7500, which is also the starting remainingMs.
        durationMs = endTime - startOffset;
        remainingMs = durationMs;
    }

    /**
     * All five values must match exactly; codecs.equals throws NullPointerException when this
     * format had no codec string.
     */
    public boolean matches(int targetBitrate, int targetFrameRate, int targetWidth, int targetHeight, String targetCodecs) {
        return bitrate == targetBitrate && frameRate == targetFrameRate && width == targetWidth && height == targetHeight && codecs.equals(targetCodecs);
    }
}
