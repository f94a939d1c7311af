// Stand-in for ExoPlayer 2's util.BundleableUtil: rebuilding a list of objects from their bundles.
package com.google.android.exoplayer2.util;

import android.os.Bundle;

import com.google.android.exoplayer2.Bundleable;

import java.util.ArrayList;
import java.util.List;

public final class BundleableUtil {
    /** The objects the creator builds from the bundles, or {@code defaultValue} when there is no list. */
    public static <T> List<T> fromBundleNullableList(Bundleable.Creator<? extends T> creator, List<Bundle> bundles, List<T> defaultValue) {
        if (bundles == null) {
            return defaultValue;
        }
        // A mutable list, where ExoPlayer returns an immutable one.
        List<T> list = new ArrayList<>();
        for (Bundle bundle : bundles) {
            list.add(creator.fromBundle(bundle));
        }
        return list;
    }
}
