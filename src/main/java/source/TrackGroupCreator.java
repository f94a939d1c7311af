/*
 * Acts as the Bundleable.Creator for TrackGroup, rebuilding a group from a Bundle. Both reads
 * supply defaults, so an absent key does not fail at lookup.
 */
package source;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.source.TrackGroup;

/** Rebuilds a track group: its id under key "0" (default "") and its track count under "1" (default 0). */
public final class TrackGroupCreator implements Bundleable.Creator<TrackGroup> {
    @Override
    public TrackGroup fromBundle(Bundle bundle) {
        return new TrackGroup(bundle.getString(Integer.toString(0, 36), ""), bundle.getInt(Integer.toString(1, 36), 0));
    }
}
