// Stand-in for ExoPlayer 2's PercentageRating (see Rating): a percentage; -1 is unrated.
package com.google.android.exoplayer2;

import app.bundle.PercentageRatingCreator;

public final class PercentageRating extends Rating {
    public static final Bundleable.Creator<PercentageRating> CREATOR = new PercentageRatingCreator();
    public final float percent;

    public PercentageRating() {
        this(-1.0f);
    }

    /**
     * There is no 0 to 100 range check here, unlike the library's constructor.
     */
    public PercentageRating(float percent) {
        this.percent = percent;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
