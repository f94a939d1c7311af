/*
 * Decodes media items, star ratings, ad playback states and track selection parameters from
 * bundles, and ranks codecs by name. It also reads transport contexts or the schema version from a
 * database, with the constructor's type choosing each method's branch. Nested bundles go to the
 * library creators for their types. Missing pieces fall back to the library's unset or empty
 * values. The cursor branch of apply consumes rows from the cursor's current position to its end.
 */
package app.bundle;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.datatransport.runtime.AutoValue_TransportContext;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.datatransport.runtime.util.PriorityMapping;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.StarRating;
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayList;
import java.util.Objects;

public final class MediaItemBundleCreator implements util.DatabaseFunction, SQLiteEventStore.Function, Bundleable.Creator, MediaCodecUtil.ScoreProvider {
    public static final MediaItemBundleCreator trackSelectionParametersCreator = new MediaItemBundleCreator(4);
    public static final MediaItemBundleCreator mediaItemCreator = new MediaItemBundleCreator(2);
    public static final MediaItemBundleCreator transportContextMapper = new MediaItemBundleCreator(1);
    public static final MediaItemBundleCreator starRatingCreator = new MediaItemBundleCreator(3);
    public static final MediaItemBundleCreator adPlaybackStateCreator = new MediaItemBundleCreator(5);
    // Selects which of the shared implementations this instance runs.
    public final int type;

    @Override
    public Object apply(Object obj) {
        // Type 0 reads the database's schema version. Other types turn cursor rows into a
        // list of transport contexts.
        switch (this.type) {
            case 0:
                return ((db.Database) obj).getVersion();
            default:
                // Column 0 is not read. Columns 1 to 3 hold the backend name, the stored priority
                // integer and the optional Base64 extras.
                Cursor cursor = (Cursor) obj;
                ArrayList<TransportContext> contexts = new ArrayList<>();
                while (cursor.moveToNext()) {
                    TransportContext.Builder builder = TransportContext.builder();
                    builder.setBackendName(cursor.getString(1));
                    // PriorityMapping.valueOf turns the stored integer back into a priority value.
                    builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                    String extras = cursor.getString(3);
                    // The builder is cast so the decoded extras bytes can be set directly on its
                    // field.
                    AutoValue_TransportContext.Builder valueBuilder = (AutoValue_TransportContext.Builder) builder;
                    // A NULL column stays null instead of becoming an empty array.
                    valueBuilder.extras = extras == null ? null : Base64.decode(extras, Base64.DEFAULT);
                    contexts.add(builder.build());
                }
                // An empty or already exhausted cursor yields an empty list, not null.
                return contexts;
        }
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        switch (this.type) {
            case 2:
                // A missing media id becomes the empty string.
                String mediaId = bundle.getString(MediaItem.keyForField(0), "");
                Objects.requireNonNull(mediaId);
                Bundle liveConfigurationBundle = bundle.getBundle(MediaItem.keyForField(1));
                // Absent nested bundles fall back to the library's unset live configuration, empty
                // metadata and unset clipping properties.
                MediaItem.LiveConfiguration liveConfiguration = liveConfigurationBundle == null ? MediaItem.LiveConfiguration.UNSET : MediaItem.LiveConfiguration.CREATOR.fromBundle(liveConfigurationBundle);
                Bundle metadataBundle = bundle.getBundle(MediaItem.keyForField(2));
                MediaMetadata mediaMetadata = metadataBundle == null ? MediaMetadata.EMPTY : MediaMetadata.CREATOR.fromBundle(metadataBundle);
                Bundle clippingBundle = bundle.getBundle(MediaItem.keyForField(3));
                return new MediaItem(mediaId, clippingBundle == null ? MediaItem.ClippingProperties.UNSET : MediaItem.ClippingConfiguration.CREATOR.fromBundle(clippingBundle), null, liveConfiguration, mediaMetadata);
            case 3:
                // The rating-type field must equal 2, and a missing field reads as -1 and fails.
                Assertions.checkArgument(bundle.getInt(StarRating.keyForField(0), -1) == 2);
                int maxStars = bundle.getInt(StarRating.keyForField(1), 5);
                // -1.0 marks an unset rating. With max 5 and no stored value the result is an
                // unrated five-star rating, while a stored 3.5 gives a rated one.
                float starRating = bundle.getFloat(StarRating.keyForField(2), -1.0f);
                return starRating == -1.0f ? new StarRating(maxStars) : new StarRating(maxStars, starRating);
            case 5:
                // A missing list gives zero ad groups. Otherwise each bundle is decoded in order
                // by the AdGroup creator into the same index.
                ArrayList<Bundle> adGroupBundles = bundle.getParcelableArrayList(AdPlaybackState.keyForField(1));
                AdPlaybackState.AdGroup[] adGroups = adGroupBundles == null ? new AdPlaybackState.AdGroup[0] : new AdPlaybackState.AdGroup[adGroupBundles.size()];
                if (adGroupBundles != null) {
                    for (int index = 0; index < adGroupBundles.size(); index++) {
                        adGroups[index] = AdPlaybackState.AdGroup.CREATOR.fromBundle(adGroupBundles.get(index));
                    }
                }
                // The first argument is null. The two longs default to 0 and Long.MIN_VALUE + 1
                // and the final int to 0 when their keys are absent.
                return new AdPlaybackState(null, adGroups, bundle.getLong(AdPlaybackState.keyForField(2), 0L), bundle.getLong(AdPlaybackState.keyForField(3), Long.MIN_VALUE + 1), bundle.getInt(AdPlaybackState.keyForField(4)));
            case 6:
                return new DefaultTrackSelector.ParametersBuilder(bundle, null).build();
            default:
                // Handles type 4 and every type without its own case, including 0 and 1.
                return new TrackSelectionParameters(new TrackSelectionParameters.Builder(bundle));
        }
    }

    public MediaItemBundleCreator(int type) {
        this.type = type;
    }

    @Override
    public int getScore(Object obj) {
        // Only names beginning with OMX.google score 1 and all others score 0, so this ranking
        // never returns a negative score.
        return ((MediaCodecInfo) obj).name.startsWith("OMX.google") ? 1 : 0;
    }
}
