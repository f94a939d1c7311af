/*
 * Decodes playback errors, live configurations, timelines and color info from bundles, with the
 * constructor's type choosing the branch in apply and fromBundle. The apply method reads a
 * database path or concatenates cursor blobs. Timelines are rebuilt from binder-backed bundle
 * lists of windows and periods. The extract method reports the app's target SDK as text and parse
 * reads JSON strings, and both behave the same for every type. The deferred handler does nothing.
 */
package app.bundle;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.JsonReader;

import androidx.appcompat.R$id;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.video.ColorInfo;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.RegularImmutableList;
import com.google.firebase.crashlytics.internal.model.serialization.CrashlyticsReportJsonTransform;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The type passed at construction selects the branch in apply and fromBundle; each field's type
 * builds what its name says.
 */
public final class PlaybackBundleCreator implements util.DatabaseFunction, SQLiteEventStore.Function, Bundleable.Creator, ChunkExtractor.Factory, LibraryVersionComponent.VersionExtractor, Deferred.DeferredHandler, CrashlyticsReportJsonTransform.ObjectParser {
    public static final PlaybackBundleCreator blobConcatenator = new PlaybackBundleCreator(8);
    public static final PlaybackBundleCreator colorInfoCreator = new PlaybackBundleCreator(5);
    public static final PlaybackBundleCreator liveConfigCreator = new PlaybackBundleCreator(6);
    public static final PlaybackBundleCreator pathMapper = new PlaybackBundleCreator(0);
    public static final PlaybackBundleCreator playbackExceptionCreator = new PlaybackBundleCreator(7);
    public static final PlaybackBundleCreator timelineCreator = new PlaybackBundleCreator(3);
    // Selects which of the shared implementations this instance runs.
    public final int type;

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            case 0:
                return ((db.Database) obj).getPath();
            default:
                // Concatenates the blobs of all remaining rows into one array.
                Cursor cursor = (Cursor) obj;
                ArrayList<byte[]> blobs = new ArrayList<>();
                // Concatenation takes two passes. The first sums the blob lengths so the result is
                // allocated once, and the second copies each blob at the running offset. Blobs of
                // 3 and 5 bytes give an 8-byte array, with the second blob copied from offset 3.
                int totalLength = 0;
                while (cursor.moveToNext()) {
                    byte[] blob = cursor.getBlob(0);
                    blobs.add(blob);
                    totalLength += blob.length;
                }
                // With no remaining rows totalLength stays 0 and an empty array is returned.
                byte[] result = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < blobs.size(); index++) {
                    byte[] chunk = blobs.get(index);
                    System.arraycopy(chunk, 0, result, offset, chunk.length);
                    offset += chunk.length;
                }
                return result;
        }
    }

    @Override
    public String extract(Object obj) {
        ApplicationInfo applicationInfo = ((Context) obj).getApplicationInfo();
        // Returns the target SDK level as decimal text, such as "33", or the empty string when the
        // context has no application info.
        return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : "";
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        switch (this.type) {
            case 7:
                // All field decoding is left to the exception's bundle constructor.
                return new ExoPlaybackException(bundle);
            case 6:
                // The three longs default to Long.MIN_VALUE + 1 and the two floats to
                // -Float.MAX_VALUE when their keys are missing.
                return new MediaItem.LiveConfiguration(bundle.getLong(MediaItem.LiveConfiguration.keyForField(0), Long.MIN_VALUE + 1), bundle.getLong(MediaItem.LiveConfiguration.keyForField(1), Long.MIN_VALUE + 1), bundle.getLong(MediaItem.LiveConfiguration.keyForField(2), Long.MIN_VALUE + 1), bundle.getFloat(MediaItem.LiveConfiguration.keyForField(3), -Float.MAX_VALUE), bundle.getFloat(MediaItem.LiveConfiguration.keyForField(4), -Float.MAX_VALUE));
            case 3:
                // Window and period bundle lists are fetched through a binder stored under each
                // key and decoded by the matching creator.
                ImmutableList windows = Timeline.fromBundleListRetriever(Timeline.Window.CREATOR, R$id.getBinder(bundle, Timeline.keyForField(0)));
                ImmutableList periods = Timeline.fromBundleListRetriever(Timeline.Period.CREATOR, R$id.getBinder(bundle, Timeline.keyForField(1)));
                int[] shuffledWindowIndices = bundle.getIntArray(Timeline.keyForField(2));
                // Without a stored shuffle order the windows keep index order, so three windows
                // give [0, 1, 2].
                if (shuffledWindowIndices == null) {
                    // The windows list is cast so its size field can be read directly.
                    int size = ((RegularImmutableList) windows).size;
                    shuffledWindowIndices = new int[size];
                    for (int index = 0; index < size; index++) {
                        shuffledWindowIndices[index] = index;
                    }
                }
                return new Timeline.RemotableTimeline(windows, periods, shuffledWindowIndices);
            default:
                // Handles type 5 and any type without its own case. The three ints default to -1,
                // and a missing byte array is passed as null.
                return new ColorInfo(bundle.getInt(ColorInfo.keyForField(0), -1), bundle.getInt(ColorInfo.keyForField(1), -1), bundle.getInt(ColorInfo.keyForField(2), -1), bundle.getByteArray(ColorInfo.keyForField(3)));
        }
    }

    public PlaybackBundleCreator(int type) {
        this.type = type;
    }

    /**
     * Ignores the provider for every type.
     */
    @Override
    public void handle(Provider provider) {
    }

    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        return CrashlyticsReportJsonTransform.parseStringObject(jsonReader);
    }
}
