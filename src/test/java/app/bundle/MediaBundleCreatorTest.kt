/*
 * Checks how Bundle-based creators rebuild ExoPlayer ratings, track selection overrides and track
 * group arrays, and how MediaBundleCreator instances answer apply and getScore. Every rating input
 * comes from ratingBundle, which stores the kind under key "0" and the other fields under their
 * numbers, so the bundle layout is defined in one place. MediaBundleCreator is reached through
 * named companion instances and through its int constructor, and both routes rebuild a
 * TrackSelectionOverride from the same layout. Robolectric supplies the Android Bundle, and no
 * state is shared between tests.
 */
package app.bundle

import android.app.Application
import android.os.Bundle
import com.google.android.datatransport.runtime.synchronization.SynchronizationException
import com.google.android.exoplayer2.HeartRating
import com.google.android.exoplayer2.PercentageRating
import com.google.android.exoplayer2.Rating
import com.google.android.exoplayer2.StarRating
import com.google.android.exoplayer2.ThumbRating
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionOverrides.TrackSelectionOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaBundleCreatorTest {

    // Rating keys are the field numbers in base 36; field 0 holds the kind.
    private fun ratingBundle(type: Int, vararg fields: Pair<Int, Any>) = Bundle().apply {
        putInt("0", type)
        // Only Boolean and Float values are written, so a field of any other type is left out of
        // the bundle. The field number goes in as decimal text, which matches base 36 only for the
        // numbers below 10 used here.
        for ((field, value) in fields) when (value) {
            is Boolean -> putBoolean("$field", value)
            is Float -> putFloat("$field", value)
        }
    }

    @Test
    fun heartRatingCreatorRebuildsARating() {
        // Fields 1 and 2 are both true, and the rebuilt rating reports rated and isHeart.
        val rating = HeartRating.CREATOR.fromBundle(ratingBundle(0, 1 to true, 2 to true))
        assertTrue(rating.rated && rating.isHeart)
        // A kind of 1 is refused with IllegalArgumentException, so the heart creator checks the
        // stored kind instead of reading the fields blindly.
        assertThrows(IllegalArgumentException::class.java) { HeartRating.CREATOR.fromBundle(ratingBundle(1)) }
    }

    @Test
    fun ratingCreatorPicksTheKindStoredUnderKeyZero() {
        // Kind 0 with no other fields gives an unrated HeartRating, so a missing boolean reads as
        // false.
        assertFalse((Rating.CREATOR.fromBundle(ratingBundle(0)) as HeartRating).rated)
        // Kind 1 is a percentage, and field 1 holds the percent.
        assertEquals(42f, (Rating.CREATOR.fromBundle(ratingBundle(1, 1 to 42f)) as PercentageRating).percent)
        // Kind 2 keeps the star count in field 2. With no field 1 the maximum falls back to 5.
        val stars = Rating.CREATOR.fromBundle(ratingBundle(2, 2 to 3f)) as StarRating
        assertEquals(5, stars.maxStars)
        assertEquals(3f, stars.starRating)
        // Kind 3 is a thumb rating, and field 1 set to true marks it rated.
        assertTrue((Rating.CREATOR.fromBundle(ratingBundle(3, 1 to true)) as ThumbRating).rated)
        // Kind 9 matches no rating, and the error message carries the raw number.
        val e = assertThrows(IllegalArgumentException::class.java) { Rating.CREATOR.fromBundle(ratingBundle(9)) }
        assertEquals("Unknown RatingType: 9", e.message)
    }

    @Test
    fun trackSelectionOverrideTakesTheGroupAndItsTracks() {
        // A track group: its id under key "0", its track count under "1".
        val group = Bundle().apply { putString("0", "video"); putInt("1", 3) }
        // With the group under "0" and no index array, every track is selected: a count of 3 gives
        // indices 0, 1 and 2.
        val all = TrackSelectionOverride.CREATOR.fromBundle(Bundle().apply { putBundle("0", group) })
        assertEquals("video", all.trackGroup.id)
        assertEquals(listOf(0, 1, 2), all.trackIndices)
        // An index array under "1" narrows the selection to the listed indices, here only track 2.
        val some = MediaBundleCreator.exceptionMapper.fromBundle(Bundle().apply { putBundle("0", group); putIntArray("1", intArrayOf(2)) })
        assertEquals(listOf(2), (some as TrackSelectionOverride).trackIndices)
        // An empty array stays empty. It is not treated like a missing key, which would mean all
        // tracks.
        val none = MediaBundleCreator(1).fromBundle(Bundle().apply { putBundle("0", group); putIntArray("1", intArrayOf()) })
        assertEquals(emptyList<Int>(), (none as TrackSelectionOverride).trackIndices)
        // A bundle without the group under "0" makes fromBundle throw NullPointerException.
        assertThrows(NullPointerException::class.java) { TrackSelectionOverride.CREATOR.fromBundle(Bundle()) }
    }

    @Test
    fun trackGroupArrayTakesTheListedGroups() {
        val groups = arrayListOf(Bundle().apply { putString("0", "audio"); putInt("1", 2) })
        // The groups travel as a parcelable list of group bundles under key "0".
        val array = MediaBundleCreator.trackGroupArrayCreator.fromBundle(Bundle().apply { putParcelableArrayList("0", groups) }) as TrackGroupArray
        assertEquals(listOf("audio"), array.trackGroups.map { it.id })
        // When the list is missing, the result is an empty array, not an error.
        assertEquals(0, (MediaBundleCreator.trackGroupArrayCreator.fromBundle(Bundle()) as TrackGroupArray).trackGroups.size)
    }

    @Test
    fun applyMapsToNullOrFailsOnTheLock() {
        // exceptionMapper.apply returns null whatever it is given.
        assertNull(MediaBundleCreator.exceptionMapper.apply("anything"))
        val cause = IllegalStateException("held")
        // heartRatingCreator.apply throws a SynchronizationException whose cause is the very
        // object passed in, as assertSame confirms.
        val e = assertThrows(SynchronizationException::class.java) { MediaBundleCreator.heartRatingCreator.apply(cause) }
        assertSame(cause, e.cause)
    }

    @Test
    fun getScorePrefersSoftwareCodecs() {
        val score = { name: String -> MediaBundleCreator.ratingCreator.getScore(MediaCodecInfo(name)) }
        // The OMX.google. and c2.android. names score 1 and the two hardware names score 0, so a
        // higher score marks the software codec.
        assertEquals(listOf(1, 1, 0, 0), listOf(score("OMX.google.aac.decoder"), score("c2.android.aac.decoder"), score("OMX.MTK.AUDIO.DECODER.RAW"), score("OMX.qcom.video.decoder")))
    }
}
