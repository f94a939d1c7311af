/*
 * Exercises ExportDb against a local UploadServer that saves each upload in the cache's received
 * folder. It covers a manual export of the live database, and the resume path that uploads or
 * drops an archive left in filesDir as TEMPZIP.zip. broadcasts is created with the test instance,
 * so export results are queued from the start. setUp opens the database before any test writes to
 * it.
 */
package app.qos

import android.app.Application
import android.content.Intent
import android.database.DatabaseUtils
import com.tutelatechnologies.sdk.framework.ConfigHolder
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
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExportDbTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = UploadServer(File(app.cacheDir, "received"))
    private val broadcasts = exportBroadcasts(app)

    @Before
    fun setUp() {
        openFreshDatabase(app)
        ConfigHolder.getDatabase()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun connectionRows() = DatabaseUtils.queryNumEntries(ConfigHolder.getDatabase(), "Connection")

    @Test
    fun manualExportUploadsTheZippedDatabaseAndClearsIt() {
        ConfigHolder.getDatabase().execSQL("INSERT INTO Connection (startTime) VALUES (?)", arrayOf(1000L))
        // lastConnectionId is set to match the inserted row, so the check below can see it cleared
        // back to -1.
        ConfigHolder.lastConnectionId = 1

        ExportDb.startExport(app, "TNData", ConfigHolder.getDatabase(), server.url(), false)

        val intent = broadcasts.poll(10, TimeUnit.SECONDS)!!
        assertTrue(intent.getBooleanExtra("tusdk_3", false))
        assertFalse(intent.getBooleanExtra("tusdk_4", true))
        val received = server.directory.listFiles()!!.single()
        // The upload is named TNData_ followed by digits, and its first entry is TNData_0.sqlite.
        assertTrue(received.name.matches(Regex("TNData_\\d+\\.zip")))
        ZipFile(received).use { assertEquals("TNData_0.sqlite", it.entries().nextElement().name) }
        assertEquals(0, connectionRows())
        assertEquals(-1, ConfigHolder.lastConnectionId)
        // No zip is left behind in filesDir after a successful upload.
        assertTrue(app.filesDir.listFiles()!!.none { it.name.endsWith(".zip") })
    }

    @Test
    fun resumeDropsPendingAndOlderArchivesAndUploadsTheRest() {
        val zip = File(app.filesDir, "TEMPZIP.zip")
        // Each call overwrites TEMPZIP.zip with a zip that holds one empty entry of the given
        // name.
        fun archive(entry: String) = ZipOutputStream(FileOutputStream(zip)).use { it.putNextEntry(ZipEntry(entry)) }

        archive("TNData_5.sqlite")
        // With 10 as the last argument, the entry numbered 5 counts as older; it is deleted
        // without an upload, and the result bundle is empty.
        assertTrue(ExportDb.exportDb(app, "TNData", server.url(), true, 10L).isEmpty)
        assertFalse(zip.exists())

        archive("TNData_20.sqlite")
        PrefsStore2.putBooleanPref(app, PrefsStore2.ARCHIVING_IN_PROGRESS, true)
        // While archiving is flagged as in progress, even the newer entry 20 is dropped.
        assertTrue(ExportDb.exportDb(app, "TNData", server.url(), true, 10L).isEmpty)
        assertFalse(zip.exists())

        PrefsStore2.putBooleanPref(app, PrefsStore2.ARCHIVING_IN_PROGRESS, false)
        archive("TNData_20.sqlite")
        // With the flag cleared, entry 20 is uploaded and the result flag is set; across all three
        // calls exactly one file reaches the server.
        assertTrue(ExportDb.exportDb(app, "TNData", server.url(), true, 10L).getBoolean("Export_Result_Flag"))
        assertEquals(1, server.directory.listFiles()!!.size)
    }
}
