// Stand-in for ExoPlayer 2's TrackSelectionOverrides: an override selecting tracks of a track
// group; CREATOR is the app's creator whose type builds it.
package com.google.android.exoplayer2.trackselection;

import app.bundle.MediaBundleCreator;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.ArrayList;
import java.util.List;

public final class TrackSelectionOverrides {
    public static final class TrackSelectionOverride implements Bundleable {
        public static final Bundleable.Creator<TrackSelectionOverride> CREATOR = MediaBundleCreator.trackSelectionOverrideCreator;
        public final TrackGroup trackGroup;
        public final List<Integer> trackIndices;

        /** Selects every track of the group. */
        public TrackSelectionOverride(TrackGroup trackGroup) {
            this.trackGroup = trackGroup;
            // A mutable list here, where ExoPlayer keeps an immutable one.
            trackIndices = new ArrayList<>();
            for (int i = 0; i < trackGroup.length; i++) {
                trackIndices.add(i);
            }
        }

        /**
         * Takes the list as given, unlike ExoPlayer, which checks that every index lies inside the
         * group.
         */
        public TrackSelectionOverride(TrackGroup trackGroup, List<Integer> trackIndices) {
            this.trackGroup = trackGroup;
            this.trackIndices = trackIndices;
        }
    }
}
