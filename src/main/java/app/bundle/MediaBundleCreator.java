/*
 * Puts a codec ranking, an error-raising function and bundle decoders for ratings and track
 * selections in one class, and the constructor's type picks the branch each interface method
 * takes. The fromBundle branches read fields keyed by ExoPlayer helpers or by base-36 index
 * strings. Nested bundles go to the library's own creators. The getScore method ranks decoders by
 * name. The apply method either yields null or turns its argument into a thrown synchronization
 * error.
 */
package app.bundle;

import android.os.Build;
import android.os.Bundle;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.HeartRating;
import com.google.android.exoplayer2.PercentageRating;
import com.google.android.exoplayer2.StarRating;
import com.google.android.exoplayer2.ThumbRating;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.BundleableUtil;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.RegularImmutableList;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class MediaBundleCreator implements util.DatabaseFunction, SQLiteEventStore.Function, Bundleable.Creator, MediaCodecUtil.ScoreProvider {
    public static final MediaBundleCreator exceptionMapper = new MediaBundleCreator(0);
    public static final MediaBundleCreator heartRatingCreator = new MediaBundleCreator(2);
    public static final MediaBundleCreator ratingCreator = new MediaBundleCreator(3);
    public static final MediaBundleCreator trackSelectionOverrideCreator = new MediaBundleCreator(4);
    public static final MediaBundleCreator trackGroupArrayCreator = new MediaBundleCreator(5);
    public static final MediaBundleCreator trackSelectionOverrideCreatorAlt = new MediaBundleCreator(6);
    // Selects which of the shared implementations this instance runs.
    public final int type;

    @Override
    public Object apply(Object obj) {
        // Type 0 ignores its argument and returns null. Every other type uses the argument as the
        // cause and throws, so it never returns normally.
        switch (this.type) {
            case 0:
                return null;
            default:
                throw new SynchronizationException("Timed out while trying to acquire the lock.", (Throwable) obj);
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        switch (this.type) {
            case 2:
                // The rating-type field must equal 0 for a heart rating, and a missing field reads
                // as -1 and fails.
                Assertions.checkArgument(bundle.getInt(HeartRating.keyForField(0), -1) == 0);
                if (bundle.getBoolean(HeartRating.keyForField(1), false)) {
                    return new HeartRating(bundle.getBoolean(HeartRating.keyForField(2), false));
                }
                return new HeartRating();
            case 3:
                // Integer.toString(0, 36) is the key "0", and its value picks the concrete rating
                // class. For example, 2 hands the whole bundle to StarRating's creator.
                int ratingType = bundle.getInt(Integer.toString(0, 36), -1);
                if (ratingType == 0) {
                    return HeartRating.CREATOR.fromBundle(bundle);
                }
                if (ratingType == 1) {
                    return PercentageRating.CREATOR.fromBundle(bundle);
                }
                if (ratingType == 2) {
                    return StarRating.CREATOR.fromBundle(bundle);
                }
                if (ratingType == 3) {
                    return ThumbRating.CREATOR.fromBundle(bundle);
                }
                // Any other value is rejected, including -1 for a missing key.
                throw new IllegalArgumentException(text.Strings.concat("Unknown RatingType: ", ratingType));
            case 5:
                // A missing list is replaced by the empty list passed as the default, which gives
                // a TrackGroupArray with no groups.
                ArrayList<Bundle> groupBundles = bundle.getParcelableArrayList(Integer.toString(0, 36));
                return new TrackGroupArray(BundleableUtil.fromBundleNullableList(TrackGroup.CREATOR, groupBundles, RegularImmutableList.EMPTY).toArray(new TrackGroup[0]));
            default:
                // Handles types 4 and 6 and any type without its own case, and the group bundle
                // under key "0" is required.
                Bundle groupBundle = bundle.getBundle(Integer.toString(0, 36));
                Objects.requireNonNull(groupBundle);
                TrackGroup trackGroup = TrackGroup.CREATOR.fromBundle(groupBundle);
                int[] trackIndices = bundle.getIntArray(Integer.toString(1, 36));
                // Without an index array under key "1", the override is built from the group
                // alone. An empty array gives an empty index list, and any other array is wrapped
                // as a list view.
                if (trackIndices == null) {
                    return new TrackSelectionOverrides.TrackSelectionOverride(trackGroup);
                }
                return new TrackSelectionOverrides.TrackSelectionOverride(trackGroup, trackIndices.length == 0 ? Collections.emptyList() : new Ints.IntArrayAsList(trackIndices));
        }
    }

    public MediaBundleCreator(int type) {
        this.type = type;
    }

    @Override
    public int getScore(Object obj) {
        String name = ((MediaCodecInfo) obj).name;
        // Names starting with OMX.google or c2.android score 1, the raw MTK audio decoder scores
        // -1 only below API level O, and all others score 0. For example, c2.android.aac.decoder
        // scores 1 on any API level.
        return (name.startsWith("OMX.google") || name.startsWith("c2.android")) ? 1 : (Util.SDK_INT < Build.VERSION_CODES.O && name.equals("OMX.MTK.AUDIO.DECODER.RAW")) ? -1 : 0;
    }
}
