/*
 * Restores a PercentageRating from a bundle in which field 0 holds the rating type and field 1 the
 * percent; a bundle of any other type fails with IllegalArgumentException.
 */
package app.bundle;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.PercentageRating;
import com.google.android.exoplayer2.util.Assertions;

/** Rebuilds a percentage rating. */
public final class PercentageRatingCreator implements Bundleable.Creator<PercentageRating> {
    @Override
    public PercentageRating fromBundle(Bundle bundle) {
        // The stored type must be 1. A percent of -1, the default, marks an unrated instance.
        Assertions.checkArgument(bundle.getInt(PercentageRating.keyForField(0), -1) == 1);
        // A bundle with no percent also reads as -1.0, so it restores as an unrated instance.
        float percent = bundle.getFloat(PercentageRating.keyForField(1), -1.0f);
        return percent == -1.0f ? new PercentageRating() : new PercentageRating(percent);
    }
}
