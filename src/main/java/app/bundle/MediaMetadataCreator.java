/*
 * Reads only field 0 of the bundle, as a CharSequence, into a new MediaMetadata; other fields are
 * ignored, and a missing key gives a null title.
 */
package app.bundle;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.MediaMetadata;

/** Rebuilds media metadata, its title under field 0. */
public final class MediaMetadataCreator implements Bundleable.Creator<MediaMetadata> {
    @Override
    public MediaMetadata fromBundle(Bundle bundle) {
        return new MediaMetadata(bundle.getCharSequence(MediaMetadata.keyForField(0)));
    }
}
