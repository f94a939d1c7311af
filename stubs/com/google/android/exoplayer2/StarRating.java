// Stand-in for ExoPlayer 2's StarRating (see Rating): a number of stars out of a maximum; -1 stars
// is unrated.
package com.google.android.exoplayer2;

import app.bundle.MediaItemBundleCreator;

public final class StarRating extends Rating {
    public static final Bundleable.Creator<StarRating> CREATOR = MediaItemBundleCreator.starRatingCreator;
    public final int maxStars;
    public final float starRating;

    public StarRating(int maxStars) {
        this(maxStars, -1.0f);
    }

    /**
     * No checks here; the library requires maxStars > 0 and starRating within 0..maxStars.
     */
    public StarRating(int maxStars, float starRating) {
        this.maxStars = maxStars;
        this.starRating = starRating;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
