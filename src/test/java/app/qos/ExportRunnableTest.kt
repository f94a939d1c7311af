/*
 * Fires export passes through u0_2.onEvent with SdkEvent.OnExport and reads each result as three
 * boolean extras on the broadcast that exportBroadcasts queues. setUp points
 * StorageState.exportUrl at a local UploadServer and inserts one Connection row with
 * lastConnectionId set to 1. tearDown stops the server and the collection parts and clears the
 * flags that setUp and the tests turn on.
 */
package app.qos

import android.app.Application
import android.content.Intent
import android.database.DatabaseUtils
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.SdkController
import com.tutelatechnologies.sdk.framework.u0_2
import com.tutelatechnologies.sdk.framework.w1_2
import com.tutelatechnologies.sdk.framework.SdkEvent
import com.tutelatechnologies.sdk.framework.StorageState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import servers.UploadServer
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/** The SDK's OnExport event runs an export pass to the upload server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportRunnableTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = UploadServer(File(app.cacheDir, "received"))
    private val broadcasts = exportBroadcasts(app)

    @Before
    fun setUp() {
        openFreshDatabase(app)
        // The state an accepted deployment key leaves.
        SdkController.enabled = true
        w1_2.d = true
        StorageState.exportUrl = server.url()
        ConfigHolder.getDatabase().execSQL("INSERT INTO Connection (startTime) VALUES (?)", arrayOf(System.currentTimeMillis()))
        ConfigHolder.lastConnectionId = 1
    }

    @After
    fun tearDown() {
        server.stop()
        SdkController.enabled = false
        u0_2.stopParts()
        w1_2.d = false
    }

    private fun exportPass(): Intent {
        u0_2.onEvent(SdkEvent.OnExport, System.currentTimeMillis())
        // The poll waits up to ten seconds, and the !! makes a pass that sends no broadcast fail
        // the test.
        return broadcasts.poll(10, TimeUnit.SECONDS)!!
    }

    /**
     * An extra that is absent reads as false, so the order tusdk_3, tusdk_4, tusdk_5 is all that
     * is compared.
     */
    private fun extras(intent: Intent) = listOf("tusdk_3", "tusdk_4", "tusdk_5").map { intent.getBooleanExtra(it, false) }

    @Test
    fun anExportPassUploadsTheZippedDatabaseAndClearsIt() {
        // A successful upload gives tusdk_3 and tusdk_5 true and tusdk_4 false.
        assertEquals(listOf(true, false, true), extras(exportPass()))

        val received = server.directory.listFiles()!!.single()
        ZipFile(received).use { assertEquals("TNData_0.sqlite", it.entries().nextElement().name) }
        assertEquals(0, DatabaseUtils.queryNumEntries(ConfigHolder.getDatabase(), "Connection"))
        // The pass empties Connection and records a last export time later than zero.
        assertTrue(PrefsStore2.getLastExportTime(app) > 0)

        // The pass let go of its busy lock, so the next one runs too.
        assertEquals(listOf(true, false, true), extras(exportPass()))
    }

    @Test
    fun withoutAnAcceptedKeyNothingIsExported() {
        w1_2.d = false
        // Even a refused pass sends its broadcast, with all three extras false, and nothing is
        // uploaded.
        assertEquals(listOf(false, false, false), extras(exportPass()))
        assertEquals(0, server.directory.listFiles()!!.size)
    }

    @Test
    fun aFailedUploadIsRememberedUntilAnExportGoesThrough() {
        // A scheduled export, with the SDK started.
        startSdk(app)
        server.stop()
        // The URL of the stopped server makes the upload fail: tusdk_3 reads false while tusdk_5
        // stays true.
        StorageState.exportUrl = server.url()
        assertEquals(listOf(false, false, true), extras(exportPass()))
        assertTrue(PrefsStore2.hasLastExportFailed(app))

        val again = UploadServer(File(app.cacheDir, "again"))
        StorageState.exportUrl = again.url()
        // A second server accepts the next pass; the failure flag is then cleared and
        // FIRST_SUCCESS_EXPORT_AFTER_FAIL is set.
        assertEquals(listOf(true, false, true), extras(exportPass()))
        again.stop()
        assertFalse(PrefsStore2.hasLastExportFailed(app))
        assertTrue(PrefsStore2.getBooleanPref(app, "FIRST_SUCCESS_EXPORT_AFTER_FAIL"))
    }
}
