/*
 * Checks how ExoPlayer creators and DeviceBundleCreator's members rebuild objects from Bundles:
 * unset keys take defaults, and bad input throws IllegalArgumentException. It also covers how
 * those members act as database functions on a real SQLite file and as a JSON reader.
 */
package app.bundle

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.util.JsonReader
import com.google.android.exoplayer2.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ThumbRating
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import db.Database
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeviceBundleCreatorTest {

    @Test
    fun thumbRatingCreatorRebuildsARating() {
        val bundle = Bundle().apply {
            // With field 0 set to 3 and fields 1 and 2 true, the rating is rated and thumbs up;
            // with only field 0 it is unrated; an empty Bundle throws.
            putInt(ThumbRating.keyForField(0), 3)
            putBoolean(ThumbRating.keyForField(1), true)
            putBoolean(ThumbRating.keyForField(2), true)
        }
        val rating = ThumbRating.CREATOR.fromBundle(bundle)
        assertTrue(rating.rated && rating.isThumbsUp)
        assertFalse(ThumbRating.CREATOR.fromBundle(Bundle().apply { putInt(ThumbRating.keyForField(0), 3) }).rated)
        assertThrows(IllegalArgumentException::class.java) { ThumbRating.CREATOR.fromBundle(Bundle()) }
    }

    @Test
    fun fromBundleRebuildsDeviceInfoClippingAdGroupAndOverride() {
        val info = DeviceBundleCreator.deviceInfoCreator.fromBundle(Bundle().apply {
            // Field 1 is omitted, so the minimum volume reads 0 while fields 0 and 2 give 1 and
            // 15.
            putInt(DeviceInfo.keyForField(0), 1)
            putInt(DeviceInfo.keyForField(2), 15)
        }) as DeviceInfo
        assertEquals(listOf(1, 0, 15), listOf(info.playbackType, info.minVolume, info.maxVolume))

        val clipping = MediaItem.ClippingConfiguration.CREATOR.fromBundle(Bundle().apply {
            // Only the start and field 4 are set, so the end falls back to Long.MIN_VALUE and
            // relativeToLiveWindow to false; -5 in field 1 is refused.
            putLong(MediaItem.ClippingConfiguration.keyForField(0), 500L)
            putBoolean(MediaItem.ClippingConfiguration.keyForField(4), true)
        })
        assertEquals(500L, clipping.startPositionMs)
        assertEquals(Long.MIN_VALUE, clipping.endPositionMs)
        assertTrue(clipping.startsAtKeyFrame && !clipping.relativeToLiveWindow)
        assertThrows(IllegalArgumentException::class.java) {
            MediaItem.ClippingConfiguration.CREATOR.fromBundle(Bundle().apply { putLong(MediaItem.ClippingConfiguration.keyForField(1), -5L) })
        }

        val uri = Uri.parse("https://ads.example/1")
        val group = AdPlaybackState.AdGroup.CREATOR.fromBundle(Bundle().apply {
            // Unset fields default: the resume offset to 0 and the states and durations to empty
            // arrays, while the count 1 and the single URI come through.
            putLong(AdPlaybackState.AdGroup.keyForField(0), 7L)
            putInt(AdPlaybackState.AdGroup.keyForField(1), 1)
            putParcelableArrayList(AdPlaybackState.AdGroup.keyForField(2), arrayListOf(uri))
            putBoolean(AdPlaybackState.AdGroup.keyForField(6), true)
        })
        assertEquals(listOf(7L, 0L), listOf(group.timeUs, group.contentResumeOffsetUs))
        assertEquals(1, group.count)
        assertArrayEquals(arrayOf(uri), group.uris)
        assertEquals(0, group.states.size + group.durationsUs.size)
        assertTrue(group.isServerSideInserted)

        val override = DeviceBundleCreator.selectionOverrideCreator.fromBundle(Bundle().apply {
            // The three fields come back as group 2, tracks 0 and 3, and type 1; an empty Bundle
            // throws.
            putInt(DefaultTrackSelector.SelectionOverride.keyForField(0), 2)
            putIntArray(DefaultTrackSelector.SelectionOverride.keyForField(1), intArrayOf(0, 3))
            putInt(DefaultTrackSelector.SelectionOverride.keyForField(2), 1)
        }) as DefaultTrackSelector.SelectionOverride
        assertEquals(listOf(2, 1), listOf(override.groupIndex, override.type))
        assertArrayEquals(intArrayOf(0, 3), override.tracks)
        assertThrows(IllegalArgumentException::class.java) { DeviceBundleCreator.selectionOverrideCreator.fromBundle(Bundle()) }
    }

    @Test
    fun applyGivesTheDatabaseStatusOrStepsTheCursor() {
        val sqlite = RuntimeEnvironment.getApplication().openOrCreateDatabase("device.db", 0, null)
        // On the open Database apply returns true; on the one-row cursor, cursorHasNext gives true
        // once and then false, since each call moves the cursor on.
        assertEquals(true, DeviceBundleCreator.deviceInfoCreator.apply(Database(sqlite)))
        sqlite.rawQuery("SELECT 1", null).use { cursor ->
            assertEquals(true, DeviceBundleCreator.cursorHasNext.apply(cursor))
            assertEquals(false, DeviceBundleCreator.cursorHasNext.apply(cursor))
        }
        sqlite.close()
    }

    @Test
    fun parseReadsOneObject() {
        // parse reads one JSON object into a map of its string fields.
        val parsed = DeviceBundleCreator.cursorHasNext.parse(JsonReader(StringReader("""{"key":"k","value":"v"}""")))
        assertEquals(mapOf("key" to "k", "value" to "v"), parsed)
    }
}
