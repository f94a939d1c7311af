// Stand-in for ExoPlayer 2's HeartRating (see Rating): unrated, or hearted or not.
package com.google.android.exoplayer2;

import app.bundle.MediaBundleCreator;

public final class HeartRating extends Rating {
    /**
     * ExoPlayer's CREATOR is HeartRating's own fromBundle, but this stub uses the app's creator.
     */
    public static final Bundleable.Creator<HeartRating> CREATOR = MediaBundleCreator.heartRatingCreator;
    public final boolean rated;
    public final boolean isHeart;

    public HeartRating() {
        rated = false;
        isHeart = false;
    }

    public HeartRating(boolean isHeart) {
        rated = true;
        this.isHeart = isHeart;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
