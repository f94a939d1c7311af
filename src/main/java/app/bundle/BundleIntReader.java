/*
 * Reads a media metadata integer field from a bundle by field number.
 */
package app.bundle;

import android.os.Bundle;

import com.google.android.exoplayer2.MediaMetadata;

public final class BundleIntReader {
    public static Integer getIntField(int field, Bundle bundle) {
        return bundle.getInt(MediaMetadata.keyForField(field));
    }
}
