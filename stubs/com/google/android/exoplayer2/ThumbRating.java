// Stand-in for ExoPlayer 2's ThumbRating (see Rating): unrated, or thumbs up or down.
package com.google.android.exoplayer2;

import app.bundle.DeviceBundleCreator;

public final class ThumbRating extends Rating {
    public static final Bundleable.Creator<ThumbRating> CREATOR = DeviceBundleCreator.thumbRatingCreator;
    public final boolean rated;
    public final boolean isThumbsUp;

    public ThumbRating() {
        rated = false;
        isThumbsUp = false;
    }

    public ThumbRating(boolean isThumbsUp) {
        rated = true;
        this.isThumbsUp = isThumbsUp;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
