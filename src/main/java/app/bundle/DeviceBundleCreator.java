/*
 * Puts several library callback interfaces in one class, and the integer type chosen at
 * construction decides which branch each callback runs. The fromBundle method rebuilds device
 * info, clipping settings, thumb ratings, ad groups and track selection overrides from bundle
 * entries. It checks argument ranges before constructing each object. The apply method works on a
 * database or a cursor depending on type, and parse hands JSON string parsing to the Crashlytics
 * transform. Instances hold nothing beyond the immutable type, so each shared static instance
 * behaves the same on every call.
 */
package app.bundle;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ThumbRating;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Assertions;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The type passed at construction decides every switch; each field's type builds what its name says.
 */
public final class DeviceBundleCreator implements util.DatabaseFunction, SQLiteEventStore.Function, Bundleable.Creator, CrashlyticsReportJsonTransform.ObjectParser {
    public static final DeviceBundleCreator adGroupCreator = new DeviceBundleCreator(4);
    public static final DeviceBundleCreator clippingConfigCreator = new DeviceBundleCreator(3);
    /**
     * Type 6 has no case of its own, so apply takes the cursor branch and fromBundle takes the
     * selection-override branch.
     */
    public static final DeviceBundleCreator cursorHasNext = new DeviceBundleCreator(6);
    public static final DeviceBundleCreator deviceInfoCreator = new DeviceBundleCreator(0);
    public static final DeviceBundleCreator selectionOverrideCreator = new DeviceBundleCreator(5);
    public static final DeviceBundleCreator thumbRatingCreator = new DeviceBundleCreator(1);
    // Selects which of the shared implementations this instance runs.
    public final int type;

    /**
     * Any int is accepted, and a value without a matching case runs the default branch of each
     * switch.
     */
    public DeviceBundleCreator(int type) {
        this.type = type;
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        switch (this.type) {
            case 0:
                // Each of the three integer fields defaults to 0 when its key is absent from the
                // bundle.
                return new DeviceInfo(bundle.getInt(DeviceInfo.keyForField(0), 0), bundle.getInt(DeviceInfo.keyForField(1), 0), bundle.getInt(DeviceInfo.keyForField(2), 0));
            case 3:
                MediaItem.ClippingConfiguration.Builder builder = new MediaItem.ClippingConfiguration.Builder();
                long startPositionMs = bundle.getLong(MediaItem.ClippingConfiguration.keyForField(0), 0L);
                // A missing start defaults to 0, and a negative start makes checkArgument throw.
                Assertions.checkArgument(startPositionMs >= 0);
                builder.startPositionMs = startPositionMs;
                // Long.MIN_VALUE is the default for a missing end and the only negative value the
                // next check lets through. For example, -5 fails but an absent key passes.
                long endPositionMs = bundle.getLong(MediaItem.ClippingConfiguration.keyForField(1), Long.MIN_VALUE);
                Assertions.checkArgument(endPositionMs == Long.MIN_VALUE || endPositionMs >= 0);
                builder.endPositionMs = endPositionMs;
                builder.relativeToLiveWindow = bundle.getBoolean(MediaItem.ClippingConfiguration.keyForField(2), false);
                builder.relativeToDefaultPosition = bundle.getBoolean(MediaItem.ClippingConfiguration.keyForField(3), false);
                builder.startsAtKeyFrame = bundle.getBoolean(MediaItem.ClippingConfiguration.keyForField(4), false);
                return builder.buildClippingProperties();
            case 1:
                // The rating-type field must be present and equal 3, because a missing field reads
                // as -1 and fails the check.
                Assertions.checkArgument(bundle.getInt(ThumbRating.keyForField(0), -1) == 3);
                // The second field tells whether a rating was set. When it is false the value
                // field is ignored and an unrated thumb rating is returned.
                if (bundle.getBoolean(ThumbRating.keyForField(1), false)) {
                    return new ThumbRating(bundle.getBoolean(ThumbRating.keyForField(2), false));
                }
                return new ThumbRating();
            case 4:
                // Missing keys read as 0 for the longs, -1 for the count and false for the
                // boolean.
                long timeUs = bundle.getLong(AdPlaybackState.AdGroup.keyForField(0));
                int count = bundle.getInt(AdPlaybackState.AdGroup.keyForField(1), -1);
                ArrayList<Uri> uriList = bundle.getParcelableArrayList(AdPlaybackState.AdGroup.keyForField(2));
                int[] states = bundle.getIntArray(AdPlaybackState.AdGroup.keyForField(3));
                long[] durationsUs = bundle.getLongArray(AdPlaybackState.AdGroup.keyForField(4));
                long contentResumeOffsetUs = bundle.getLong(AdPlaybackState.AdGroup.keyForField(5));
                boolean isServerSideInserted = bundle.getBoolean(AdPlaybackState.AdGroup.keyForField(6));
                // Null arrays and a null list are replaced with empty arrays, so the AdGroup
                // constructor does not receive null for them on this path.
                if (states == null) {
                    states = new int[0];
                }
                Uri[] uris = uriList == null ? new Uri[0] : uriList.toArray(new Uri[0]);
                if (durationsUs == null) {
                    durationsUs = new long[0];
                }
                return new AdPlaybackState.AdGroup(timeUs, count, states, uris, durationsUs, contentResumeOffsetUs, isServerSideInserted);
            default:
                // Handles types 5 and 6 and any type without a case. Group index and override type
                // default to -1, so a missing key fails the check below.
                int groupIndex = bundle.getInt(DefaultTrackSelector.SelectionOverride.keyForField(0), -1);
                int[] tracks = bundle.getIntArray(DefaultTrackSelector.SelectionOverride.keyForField(1));
                int overrideType = bundle.getInt(DefaultTrackSelector.SelectionOverride.keyForField(2), -1);
                Assertions.checkArgument(groupIndex >= 0 && overrideType >= 0);
                // A missing track array throws NullPointerException here instead of being treated
                // as empty.
                Objects.requireNonNull(tracks);
                return new DefaultTrackSelector.SelectionOverride(groupIndex, tracks, overrideType);
        }
    }

    @Override
    public Object apply(Object obj) {
        // Type 0 tells whether the database is open. Others advance the cursor one row and return
        // whether a row existed.
        switch (this.type) {
            case 0:
                return ((db.Database) obj).isOpen();
            default:
                return ((Cursor) obj).moveToNext();
        }
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        // Parsing is the same for every type, and the type field is not consulted.
        return CrashlyticsReportJsonTransform.parseStringObject(jsonReader);
    }
}
