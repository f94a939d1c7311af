// Stand-in for ExoPlayer 2's TrackGroup: an id and a number of tracks. CREATOR is the app's
// source.TrackGroupCreator.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Bundleable;

import source.TrackGroupCreator;

public final class TrackGroup implements Bundleable {
    public static final Bundleable.Creator<TrackGroup> CREATOR = new TrackGroupCreator();
    public final String id;
    public final int length;

    /**
     * Takes the track count itself, where ExoPlayer's constructor takes the tracks' formats and
     * counts them.
     */
    public TrackGroup(String id, int length) {
        this.id = id;
        this.length = length;
    }
}
