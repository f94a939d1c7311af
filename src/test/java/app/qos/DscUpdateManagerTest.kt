/*
 * Runs DscUpdateManager against a local ConfigLookupServer whose status, expiry and config body
 * the tests set. It covers refreshes, the checks made before a download is accepted, bounded
 * stream reading, config key parsing and the periodic timer. setUp stores the server's URL as
 * DSCLookupUrl and key-1 as DeploymentKey before it builds the manager. tearDown stops the timer,
 * the server and Koin. In these tests every download that passes the earlier checks ends in a
 * signature failure.
 */
package app.qos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.Defaults
import dsc.ConfigLookupServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DscUpdateManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ConfigLookupServer()
    private lateinit var manager: DscUpdateManager

    @Before
    fun setUp() {
        ConfigHolder.context = app
        PrefsStore.writeStringPref(app, null, "DSCLookupUrl", server.url())
        PrefsStore.writeStringPref(app, null, "DeploymentKey", "key-1")
        server.configJson = """{"a":{"x":1}}"""
        manager = DscUpdateManager(app)
    }

    @After
    fun tearDown() {
        manager.stopPeriodicUpdate()
        server.close()
        stopKoin()
    }

    /**
     * Builds a downloader for key-1 directly, so one lookup runs without the manager's refresh and
     * its broadcast.
     */
    private fun fetch() = DscUpdateManager.DscDownloader("key-1", app).fetchConfig()

    @Test
    fun aRefreshIsRefusedBySignatureAndKeepsTheStoredConfig() {
        PreferenceStore(app).putString("stored", "{}")
        val results = LinkedBlockingQueue<Intent>()
        BroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { results.add(intent) }
        }, IntentFilter("TU: Configuration_Refreshed"))

        manager.refreshConfig(true)

        // The refresh reports through a TU: Configuration_Refreshed broadcast, so the test waits
        // up to ten seconds on the queue; the !! fails the test if none arrives.
        val intent = results.poll(10, TimeUnit.SECONDS)!!
        assertTrue(intent.getBooleanExtra("SIGNATURE_FAILURE", false))
        assertFalse(intent.getBooleanExtra("TU: DOWNLOAD_DSC_SUCCESS", true))
        assertFalse(intent.getBooleanExtra("TU: UNCHANGED_CONFIGURATION", true))
        // The refused download leaves the earlier stored value in place and records no signature.
        assertEquals("{}", PreferenceStore(app).prefs.getString("stored", null))
        assertNull(manager.getLastSignature())
        // Exactly one lookup ran, and its query begins with the token and credential version 3.
        assertTrue(server.lookups.single().startsWith("token=key-1&credentialVersion=3"))
    }

    @Test
    fun eachCheckBeforeTheSignatureRefusesTheDownload() {
        // Clock drift: no drift is small enough.
        Defaults.values.maxTimeDrift = 0
        try {
            val drift = fetch()
            assertFalse(drift.updated || drift.signatureFailed)
            // The drift refusal records a last-fail time in the multi-SDK preferences file.
            assertNotNull(PrefsStore.readPrefValue(app, PrefsStore.getMultiSdkPrefsName(app), "com.default.Last_SDK_Fail_Time"))
        } finally {
            // maxTimeDrift is set back to 300 in finally, so the later fetches are not refused for
            // drift.
            Defaults.values.maxTimeDrift = 300
        }
        // An expiry one minute in the past refuses the download. The next case sets the expiry one
        // minute ahead, which passes that check, so its status of 500 is what refuses it.
        server.expirySeconds = System.currentTimeMillis() / 1000 - 60
        val expired = fetch()
        assertFalse(expired.updated || expired.signatureFailed)

        server.expirySeconds = System.currentTimeMillis() / 1000 + 60
        server.status = 500
        val failed = fetch()
        assertFalse(failed.updated || failed.signatureFailed)

        server.status = 200
        assertTrue(fetch().signatureFailed)
        // Four fetches made four lookups, so each refused case still sent its request.
        assertEquals(4, server.lookups.size)
    }

    @Test
    fun aBodyReadUpToItsLengthLeavesTheRestOfTheStream() {
        val stream = "abc".byteInputStream()
        // readBytes takes exactly the count asked for, 2 of the 3 bytes, and leaves c as the
        // stream's next byte.
        assertEquals("ab", String(StreamUtils.readBytes(stream, 2)))
        assertEquals('c'.code, stream.read())
    }

    @Test
    fun configKeysAreTheTopLevelObjects() {
        // Only keys whose values are JSON objects are kept, each mapped to its JSON text; a
        // non-object value, a top-level array and null all give an empty map.
        assertEquals(mapOf("a" to """{"x":1}""", "b" to "{}"), manager.parseConfigKeys("""{"a":{"x":1},"b":{}}"""))
        assertTrue(manager.parseConfigKeys("""{"a":1}""").isEmpty())
        assertTrue(manager.parseConfigKeys("[]").isEmpty())
        assertTrue(manager.parseConfigKeys(null).isEmpty())
    }

    @Test
    fun thePeriodicUpdateRefreshesAnExpiredConfig() {
        manager.startPeriodicUpdate()
        assertTrue(manager.isTimerActive())
        val end = System.currentTimeMillis() + 10_000
        // Polls every 50 ms for up to 10 s until the timer's first refresh reaches the server.
        while (server.lookups.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(1, server.lookups.size)
        manager.stopPeriodicUpdate()
        assertFalse(manager.isTimerActive())
    }
}
