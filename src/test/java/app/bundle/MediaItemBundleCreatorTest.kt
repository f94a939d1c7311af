/*
 * Exercises MediaItemBundleCreator's creators on bundles keyed through each ExoPlayer class's
 * keyForField, and its apply and getScore paths against a real SQLite database. Each fromBundle
 * check writes only a few fields and then asserts the defaults that fill the rest, so a change to
 * any default shows up here. The database check sets the schema version first, then feeds query
 * rows to the transport context mapper, and closes the database at the end.
 */
package app.bundle

import android.app.Application
import android.os.Bundle
import android.util.Base64
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.StarRating
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.source.ads.AdPlaybackState
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import db.Database
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaItemBundleCreatorTest {

    @Test
    fun starRatingCreatorRebuildsARating() {
        val rating = StarRating.CREATOR.fromBundle(Bundle().apply {
            // Field 0 holds the kind (2 for stars) and field 1 the maximum. With no field 2 the
            // rating is unset, and its star value reads as -1.
            putInt(StarRating.keyForField(0), 2)
            putInt(StarRating.keyForField(1), 10)
        })
        assertEquals(10, rating.maxStars)
        assertEquals(-1f, rating.starRating)
    }

    @Test
    fun fromBundleRebuildsAMediaItem() {
        // Field 0 is the media id, field 1 a nested live configuration bundle and field 2 a nested
        // metadata bundle.
        val item = MediaItemBundleCreator.mediaItemCreator.fromBundle(Bundle().apply {
            putString(MediaItem.keyForField(0), "clip-1")
            putBundle(MediaItem.keyForField(1), Bundle().apply { putLong(MediaItem.LiveConfiguration.keyForField(0), 3000L) })
            putBundle(MediaItem.keyForField(2), Bundle().apply { putCharSequence(MediaMetadata.keyForField(0), "Title") })
        }) as MediaItem
        assertEquals("clip-1", item.mediaId)
        assertEquals(3000L, item.liveConfiguration.targetOffsetMs)
        assertEquals("Title", item.mediaMetadata.title)
        // Clipping was not written, so the shared UNSET instance comes back instead of a new
        // object. No playback properties are rebuilt either.
        assertSame(MediaItem.ClippingProperties.UNSET, item.clippingProperties)
        assertNull(item.playbackProperties)
    }

    @Test
    fun fromBundleRebuildsAdStateAndTrackParameters() {
        val state = MediaItemBundleCreator.adPlaybackStateCreator.fromBundle(Bundle().apply {
            // Ad groups go as a list of bundles under field 1. The one group here sets only its
            // time, under its own field 0.
            putParcelableArrayList(AdPlaybackState.keyForField(1), arrayListOf(Bundle().apply { putLong(AdPlaybackState.AdGroup.keyForField(0), 10L) }))
            putLong(AdPlaybackState.keyForField(2), 25L)
            putInt(AdPlaybackState.keyForField(4), 1)
        }) as AdPlaybackState
        assertEquals(10L, state.adGroups.single().timeUs)
        // The resume position comes from field 2. The content duration was not written and reads
        // as Long.MIN_VALUE + 1.
        assertEquals(listOf(25L, Long.MIN_VALUE + 1), listOf(state.adResumePositionUs, state.contentDurationUs))
        assertEquals(1, state.removedAdGroupCount)

        // Track selection parameters: the largest video width under key "0", height under "1".
        val sizes = Bundle().apply { putInt("0", 1280) }
        // From the same bundle, MediaItemBundleCreator(6) builds DefaultTrackSelector.Parameters
        // while trackSelectionParametersCreator builds the plain base type. Both leave the unset
        // height at Int.MAX_VALUE.
        val parameters = MediaItemBundleCreator(6).fromBundle(sizes) as DefaultTrackSelector.Parameters
        val plain = MediaItemBundleCreator.trackSelectionParametersCreator.fromBundle(sizes) as TrackSelectionParameters
        for (p in listOf(parameters, plain)) assertEquals(listOf(1280, Int.MAX_VALUE), listOf(p.maxVideoWidth, p.maxVideoHeight))
        assertTrue(plain !is DefaultTrackSelector.Parameters)
    }

    @Test
    fun applyReadsTheVersionOrTheTransportContexts() {
        val sqlite = RuntimeEnvironment.getApplication().openOrCreateDatabase("items.db", 0, null)
        // The version is set to a non-default value first, so apply has something to read back.
        sqlite.version = 4
        // With mode 0, apply on a Database returns the SQLite user version, here 4.
        assertEquals(4, MediaItemBundleCreator(0).apply(Database(sqlite)))
        // The extras are stored as Base64 text, and the mapper decodes them back into bytes.
        val extras = Base64.encodeToString(byteArrayOf(1, 2), Base64.DEFAULT)
        @Suppress("UNCHECKED_CAST")
        val contexts = sqlite.rawQuery("SELECT 7, 'cct', 2, ? UNION ALL SELECT 8, 'fcm', 0, NULL", arrayOf(extras))
            .use { MediaItemBundleCreator.transportContextMapper.apply(it) } as List<TransportContext>
        // Each row holds id, backend name, priority number and extras, and the two rows become two
        // contexts in row order.
        assertEquals(listOf("cct", "fcm"), contexts.map { it.backendName })
        // Priority number 2 maps to HIGHEST and 0 maps to DEFAULT.
        assertEquals(listOf(Priority.HIGHEST, Priority.DEFAULT), contexts.map { it.priority })
        assertArrayEquals(byteArrayOf(1, 2), contexts[0].extras)
        // A NULL extras column gives null extras, not an empty array.
        assertNull(contexts[1].extras)
        sqlite.close()
    }

    @Test
    fun getScorePrefersGoogleCodecs() {
        val score = { name: String -> MediaItemBundleCreator.transportContextMapper.getScore(MediaCodecInfo(name)) }
        // Here only the OMX.google. name scores 1 and the c2.android. name scores 0, unlike
        // ratingCreator's scoring, where both score 1.
        assertEquals(listOf(1, 0), listOf(score("OMX.google.h264.decoder"), score("c2.android.avc.decoder")))
    }
}
