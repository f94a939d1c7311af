// Stand-in for ExoPlayer 2's Rating and its four kinds (HeartRating, PercentageRating, StarRating,
// ThumbRating). Field keys are the field numbers in base 36; field 0 holds the kind. Each CREATOR
// is the app's creator whose type builds that class.
package com.google.android.exoplayer2;

import app.bundle.MediaBundleCreator;

public abstract class Rating implements Bundleable {
    public static final Bundleable.Creator<Rating> CREATOR = MediaBundleCreator.ratingCreator;
}
