/*
 * Runs DbErrorHandler.handleDbError against a Robolectric application with a fresh connection
 * database, and checks three things for each DbErrorType: whether it reports a repair, what
 * happens to the Connection rows, and the failure preference. Each test starts from
 * openFreshDatabase. tearDown stops the collection parts and sets the export period back to
 * 3,600,000 ms, because the second test shortens it to 200 ms. The repair helper inserts one row
 * before every call, so the row count afterwards shows whether the data was kept or the tables
 * were rebuilt.
 */
package app.qos

import android.app.Application
import android.database.DatabaseUtils
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.DbErrorType
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.u0_2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbErrorHandlerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        openFreshDatabase(app)
    }

    @After
    fun tearDown() {
        u0_2.stopParts()
        Defaults.values.exportPeriodMs = 3600000L
    }

    private fun repair(type: DbErrorType): Boolean {
        // This row is the marker: a count of 0 afterwards means the tables were made afresh, and
        // each repair that keeps data adds one row.
        ConfigHolder.getDatabase().execSQL("INSERT INTO Connection (startTime) VALUES (?)", arrayOf(1L))
        val repaired = DbErrorHandler.handleDbError(app, type)
        // Only a verified repair clears the failure flag; a non-database error leaves it set.
        assertEquals(type == DbErrorType.NOT_DB_ERROR, PrefsStore2.getBooleanPref(app, "tut:DB_FAILURE_PREFERENCE"))
        return repaired
    }

    private fun rows() = DatabaseUtils.queryNumEntries(ConfigHolder.getDatabase(), "Connection")

    @Test
    fun eachKindOfDamageIsRepaired() {
        // A full disk gets its tables made afresh.
        assertTrue(repair(DbErrorType.DB_DISK_FULL))
        // The one row inserted just before is gone.
        assertEquals(0, rows())

        // A damaged file is deleted with the export's archive, and a new database is made.
        val archive = File(app.filesDir, "TEMPZIP.zip").apply { writeText("zip") }
        assertTrue(repair(DbErrorType.DB_DISK_MALFORMED))
        assertEquals(0, rows())
        assertFalse(archive.exists())

        // Read-only, locked (by no one, after waiting) and not-a-database errors keep the data.
        assertTrue(repair(DbErrorType.DB_READ_ONLY))
        assertTrue(repair(DbErrorType.DB_LOCKED))
        assertTrue(repair(DbErrorType.NOT_DB_ERROR))
        // The count is 3 because the previous step left 0 rows and each of the three repairs that
        // keep data inserted one.
        assertEquals(3, rows())

        // A missing table is made again.
        ConfigHolder.getDatabase().execSQL("DROP TABLE SCI")
        assertTrue(repair(DbErrorType.DB_SQL_EXCEPTION))
        // rawQuery throws when the table is absent, so opening and closing this cursor without an
        // error shows that SCI exists again.
        ConfigHolder.getDatabase().rawQuery("SELECT * FROM SCI", null).close()
    }

    @Test
    fun aDatabaseThatCannotBeOpenedRestartsTheCollection() {
        startSdk(app)
        // Submitting an empty task and waiting on it lets the work already queued on TaskScheduler
        // finish first, so collectionTimer is read after the start has completed.
        TaskScheduler.submit {}.get()
        val started = u0_2.collectionTimer
        val exports = exportBroadcasts(app)
        Defaults.values.exportPeriodMs = 200L
        // With no context set, the handler cannot open the database, so it returns false and
        // leaves the failure flag set.
        ConfigHolder.context = null

        assertFalse(DbErrorHandler.handleDbError(app, DbErrorType.DB_READ_ONLY))

        assertTrue(PrefsStore2.getBooleanPref(app, "tut:DB_FAILURE_PREFERENCE"))
        TaskScheduler.submit {}.get()
        // assertNotSame compares identity, so a new timer object must have been created.
        assertNotSame(started, u0_2.collectionTimer)
        // The new timer runs the export passes on their period too.
        ConfigHolder.context = app
        // The 200 ms period set above is what lets an export broadcast arrive within the
        // ten-second poll.
        assertNotNull(exports.poll(10, TimeUnit.SECONDS))
    }
}
