// Stand-in for ExoPlayer 2's DefaultTrackSelector: its parameters (those of
// TrackSelectionParameters, read from a Bundle the same way) and a track selection override.
// Field keys are the field numbers in base 36.
package com.google.android.exoplayer2.trackselection;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;

public final class DefaultTrackSelector {
    /**
     * Keeps only the video size limits, where ExoPlayer's parameters carry many more fields read
     * from the same bundle.
     */
    public static final class Parameters extends TrackSelectionParameters {
        Parameters(ParametersBuilder builder) {
            super(builder);
        }
    }

    public static final class ParametersBuilder extends TrackSelectionParameters.Builder {
        /** The second argument is not used. */
        public ParametersBuilder(Bundle bundle, Object unused) {
            super(bundle);
        }

        public Parameters build() {
            return new Parameters(this);
        }
    }

    public static final class SelectionOverride implements Bundleable {
        public final int groupIndex;
        public final int[] tracks;
        public final int type;

        /**
         * Keeps the given array as it is, where ExoPlayer copies the tracks and sorts them.
         */
        public SelectionOverride(int groupIndex, int[] tracks, int type) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.type = type;
        }

        public static String keyForField(int field) {
            return Integer.toString(field, 36);
        }
    }
}
