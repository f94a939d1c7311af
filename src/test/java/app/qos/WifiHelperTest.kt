/*
 * Checks, under Robolectric with a plain Application, how the Wi-Fi helper reports band support
 * from the shadowed WifiManager as a four-entry list, and that it throws WifiException once its
 * manager field is cleared. It also checks how a WifiVisibilityValues entry renders as a string
 * and which columns end up in the ContentValues row that toContentValues builds.
 */
package app.qos

import android.app.Application
import android.net.wifi.WifiManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Wi-Fi helper's band support and the WifiVisibility rows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WifiHelperTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun bandSupportAndVisibilityRows() {
        shadowOf(app.getSystemService(WifiManager::class.java)).setIs5GHzBandSupported(true)

        val helper = WifiHelper.getInstance(app)

        // 2.4, 5, 6 and 60 GHz: only 5 GHz is supported (1), the others not (2).
        assertEquals("[2,1,2,2]", helper.getBandSupportInfo())
        helper.wm = null
        assertThrows(WifiException::class.java) { helper.getConnectionInfo() }

        val entry = WifiVisibilityValues.WifiEntry(-60, 2412, "[WPA2]")
        // The third slot is expected as -32768, not the "[WPA2]" text given to the entry.
        assertEquals("[-60,2412,-32768]", entry.toString())
        val row = WifiVisibilityValues.toContentValues(5L, "12:34:56:78:9a:bc", "home", -60, 2412, "[45.5,-73.6]", "WPA2", 1, 2, 3, 4, "x")
        assertEquals("home", row.getAsString("SSID"))
        assertEquals(2412, row.getAsInteger("FREQUENCY"))
    }
}
