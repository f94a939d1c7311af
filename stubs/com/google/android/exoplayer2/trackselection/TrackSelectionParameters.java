// Stand-in for ExoPlayer 2's TrackSelectionParameters: the largest video size to select, width
// under key "0" and height under key "1", each Integer.MAX_VALUE when absent.
package com.google.android.exoplayer2.trackselection;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;

public class TrackSelectionParameters implements Bundleable {
    public final int maxVideoWidth;
    public final int maxVideoHeight;

    /**
     * Only the video size limits are kept; ExoPlayer's parameters hold many more limits and
     * preferences.
     */
    public TrackSelectionParameters(Builder builder) {
        maxVideoWidth = builder.maxVideoWidth;
        maxVideoHeight = builder.maxVideoHeight;
    }

    public static class Builder {
        int maxVideoWidth;
        int maxVideoHeight;

        public Builder(Bundle bundle) {
            maxVideoWidth = bundle.getInt(Integer.toString(0, 36), Integer.MAX_VALUE);
            maxVideoHeight = bundle.getInt(Integer.toString(1, 36), Integer.MAX_VALUE);
        }
    }
}
