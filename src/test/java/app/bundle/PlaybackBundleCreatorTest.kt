/*
 * Tests PlaybackBundleCreator's creators for timelines, playback exceptions and color info, its
 * two database mappers, and the extract, parse and handle methods of liveConfigCreator. Timeline
 * lists travel as binders: retriever builds a Binder whose onTransact writes one bundle per
 * duration, and the timeline creator reads windows and periods back through those binders. The
 * database checks open a Robolectric-backed SQLite file, run a mapper on it, and close it.
 */
package app.bundle

import android.app.Application
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.util.JsonReader
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.video.ColorInfo
import com.google.firebase.inject.Provider
import db.Database
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.StringReader

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlaybackBundleCreatorTest {

    // A list retriever: a binder that answers with the typed list of the items' bundles.
    private fun retriever(vararg durations: Long) = object : Binder() {
        // Every transaction code gets the same answer, the whole list, and reply is assumed to be
        // non-null.
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            // Each item bundle holds its duration under key "0".
            reply!!.writeTypedList(durations.map { Bundle().apply { putLong("0", it) } })
            return true
        }
    }

    @Test
    fun liveConfigurationCreatorRebuildsAConfiguration() {
        val live = MediaItem.LiveConfiguration.CREATOR.fromBundle(Bundle().apply {
            putLong(MediaItem.LiveConfiguration.keyForField(2), 9000L)
            putFloat(MediaItem.LiveConfiguration.keyForField(4), 1.5f)
        })
        // Only the max offset and the max speed were written. The unset offsets read as
        // Long.MIN_VALUE + 1 and the unset minimum speed as -Float.MAX_VALUE.
        assertEquals(listOf(Long.MIN_VALUE + 1, Long.MIN_VALUE + 1, 9000L), listOf(live.targetOffsetMs, live.minOffsetMs, live.maxOffsetMs))
        assertEquals(listOf(-Float.MAX_VALUE, 1.5f), listOf(live.minPlaybackSpeed, live.maxPlaybackSpeed))
    }

    @Test
    fun fromBundleRebuildsTimelineExceptionAndColorInfo() {
        val timeline = PlaybackBundleCreator.timelineCreator.fromBundle(Bundle().apply {
            // Windows come through the binder under field 0 and periods through the one under
            // field 1.
            putBinder(Timeline.keyForField(0), retriever(100L, 200L, 300L))
            putBinder(Timeline.keyForField(1), retriever(50L))
        }) as Timeline.RemotableTimeline
        assertEquals(listOf(100L, 200L, 300L), timeline.windows.map { it.durationUs })
        assertEquals(listOf(50L), timeline.periods.map { it.durationUs })
        // No shuffle order is supplied, so the shuffled indices simply run over the three windows
        // in order.
        assertArrayEquals(intArrayOf(0, 1, 2), timeline.shuffledWindowIndices)

        // The error code goes under "0" and the message under "1".
        val error = PlaybackBundleCreator.playbackExceptionCreator.fromBundle(Bundle().apply { putInt("0", 2001); putString("1", "no network") }) as ExoPlaybackException
        assertEquals(2001, error.errorCode)
        assertEquals("no network", error.message)

        val color = PlaybackBundleCreator.colorInfoCreator.fromBundle(Bundle().apply {
            putInt(ColorInfo.keyForField(0), 6)
            putByteArray(ColorInfo.keyForField(3), byteArrayOf(9))
        }) as ColorInfo
        // Only the color space was written. The unset range and transfer read as -1.
        assertEquals(listOf(6, -1, -1), listOf(color.colorSpace, color.colorRange, color.colorTransfer))
        assertArrayEquals(byteArrayOf(9), color.hdrStaticInfo)
    }

    @Test
    fun applyGivesThePathOrJoinsTheBlobs() {
        val sqlite = RuntimeEnvironment.getApplication().openOrCreateDatabase("blobs.db", 0, null)
        // pathMapper returns the file path of the wrapped database.
        assertEquals(sqlite.path, PlaybackBundleCreator.pathMapper.apply(Database(sqlite)))
        sqlite.execSQL("CREATE TABLE parts (bytes BLOB)")
        sqlite.execSQL("INSERT INTO parts VALUES (x'010203'), (x'0405060708')")
        // blobConcatenator joins the BLOB column of every row in cursor order: 3 bytes and then 5
        // bytes give the single 8-byte array 1 to 8.
        val joined = sqlite.rawQuery("SELECT bytes FROM parts", null).use { PlaybackBundleCreator.blobConcatenator.apply(it) }
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8), joined as ByteArray)
        sqlite.close()
    }

    @Test
    fun extractParseAndHandle() {
        val app = RuntimeEnvironment.getApplication()
        // extract returns the application's targetSdkVersion as a string.
        assertEquals(app.applicationInfo.targetSdkVersion.toString(), PlaybackBundleCreator.liveConfigCreator.extract(app))
        // parse reads a flat JSON object into a map of its string entries.
        assertEquals(mapOf("arch" to "arm64"), PlaybackBundleCreator.liveConfigCreator.parse(JsonReader(StringReader("""{"arch":"arm64"}"""))))
        // handle does nothing with its provider.
        PlaybackBundleCreator.liveConfigCreator.handle(Provider<Any> { throw AssertionError("provider used") })
    }
}
