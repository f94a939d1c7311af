// Stand-in for ExoPlayer 2's TrackGroupArray: the track groups of a source.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Bundleable;

public final class TrackGroupArray implements Bundleable {
    /**
     * Public here; ExoPlayer keeps this array private.
     */
    public final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
    }
}
