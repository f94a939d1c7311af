/*
 * Runs a LogManager as a ReportLogger sink against a local UploadServer. Lines logged through
 * AppLogger are buffered, and an error line writes them to an archive under filesDir/logs. The
 * upload sends that archive as a zip holding one JSON document. ReportLogger's sink map and
 * listener are static, so tearDown empties them.
 */
package app.qos

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.LogLevel
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import servers.UploadServer
import java.io.File
import java.util.zip.ZipFile

/** The diagnostic log keeps the SDK's last lines, writes them on an error and uploads them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = UploadServer(File(app.cacheDir, "received"))
    private val logs = File(app.filesDir, "logs")

    @Before
    fun setUp() {
        ConfigHolder.context = app
        ReportLogger.listener = DefaultListener()
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // A connected Wi-Fi network is made the active one, so the log code sees connectivity when
        // it uploads.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
    }

    @After
    fun tearDown() {
        ReportLogger.loggers.clear()
        ReportLogger.listener = null
        server.stop()
    }

    // The SDK's start registers the log as a sink, as here.
    private fun startLog(url: String) = LogManager(ExportConfig(app, "key-1", url, "sdk-1", "db-1", null, logs))
        .also { ReportLogger.loggers["TULogManager"] = it }

    /**
     * Returns the first non-null result of check, polling every 50 ms for up to 10 s, and throws
     * AssertionError on timeout.
     */
    private fun <T> waitFor(check: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            check()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun anErrorWritesTheLastLinesWhichAreUploadedAndThenWiped() {
        val log = startLog(server.url())
        (1..11).forEach { AppLogger.log(LogLevel.INFO.priority, "Tag", "line $it", null) }
        AppLogger.log(LogLevel.ERROR.priority, "Tag", "boom", null)

        val received = waitFor { server.directory.listFiles()!!.singleOrNull() }
        val json = ZipFile(received).use { zip -> zip.getInputStream(zip.entries().nextElement()).reader().readText() }
        val messages = JSONObject(json).getJSONArray("messages")
        assertEquals((3..11).map { "line $it" } + "boom", (0 until messages.length()).map { messages.getJSONObject(it).getString("message") })
        // The deployment key is the one passed to ExportConfig in startLog.
        assertEquals("key-1", JSONObject(json).getJSONObject("device").getString("deploymentKey"))

        // After the good upload only a fresh device-info file is left.
        waitFor { if (!log.exporting && logs.list()!!.toList() == listOf("deviceInfo.json")) true else null }
    }

    @Test
    fun aMessageWithAPipeAndALineBreakIsUploadedAsOneEntry() {
        startLog(server.url())
        AppLogger.log(LogLevel.ERROR.priority, "Tag", "a|b\nc", null)

        val received = waitFor { server.directory.listFiles()!!.singleOrNull() }
        val json = ZipFile(received).use { zip -> zip.getInputStream(zip.entries().nextElement()).reader().readText() }
        // The pipe and the line break both become spaces, so the message stays a single entry.
        assertEquals("a b c", JSONObject(json).getJSONArray("messages").getJSONObject(0).getString("message"))
    }

    @Test
    fun failedUploadsKeepTheArchiveAndTheThirdBlocksUploading() {
        // Stopping the server before the start makes every upload to its URL fail.
        server.stop()
        val log = startLog(server.url())
        AppLogger.log(LogLevel.ERROR.priority, "Tag", "boom", null)

        waitFor { if (log.retryCount == 1 && !log.exporting) true else null }
        assertTrue(log.hasZipLogs())
        // The kept archive and this preference leave the export pending for a later attempt.
        assertEquals("true", PrefsStore.getDefaultPref(app, "sharedPreferencePendingExportLogs"))

        log.onFlush()
        log.onFlush()
        log.onFlush()
        // Three more flushes leave the count at 3, not 4: once it reaches 3, no further upload is
        // attempted.
        assertEquals(3, log.retryCount)
    }
}
