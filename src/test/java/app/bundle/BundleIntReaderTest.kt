/*
 * Checks BundleIntReader.getIntField against a Bundle keyed with ExoPlayer's MediaMetadata field
 * keys.
 */
package app.bundle

import android.app.Application
import android.os.Bundle
import com.google.android.exoplayer2.MediaMetadata
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BundleIntReaderTest {

    @Test
    fun readsTheFieldKeyOrZero() {
        // Field 25 holds 7 and field 26 is absent, so the reads give 7 and the default 0.
        val bundle = Bundle().apply { putInt(MediaMetadata.keyForField(25), 7) }
        assertEquals(listOf(7, 0), listOf(BundleIntReader.getIntField(25, bundle), BundleIntReader.getIntField(26, bundle)))
    }
}
