// Stand-in for ExoPlayer 2's MediaMetadata: a title. Field keys are the field numbers in base 36;
// CREATOR is the app's creator that builds it.
package com.google.android.exoplayer2;

import app.bundle.MediaMetadataCreator;

public final class MediaMetadata implements Bundleable {
    public static final MediaMetadata EMPTY = new MediaMetadata(null);
    public static final Bundleable.Creator<MediaMetadata> CREATOR = new MediaMetadataCreator();
    public final CharSequence title;

    public MediaMetadata(CharSequence title) {
        this.title = title;
    }

    public static String keyForField(int field) {
        return Integer.toString(field, 36);
    }
}
