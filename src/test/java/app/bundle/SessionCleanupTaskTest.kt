/*
 * Checks SessionCleanupTask, whose int argument selects its behaviour. Modes 0 and 1 run the
 * string as SQL through apply, and mode 2 passes the string as a session id to handle. Both SQL
 * modes work on the same database file, so the table made in mode 0 is the one mode 1 updates.
 */
package app.bundle

import android.app.Application
import android.database.DatabaseUtils
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.inject.Provider
import db.Database
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionCleanupTaskTest {

    @Test
    fun applyRunsTheStatementThenDropsEventsTriedSixteenTimes() {
        val sqlite = RuntimeEnvironment.getApplication().openOrCreateDatabase("events.db", 0, null)
        // Mode 0 is given the Database wrapper, while mode 1 is given the raw SQLiteDatabase.
        SessionCleanupTask("CREATE TABLE events (id INTEGER, num_attempts INTEGER)", 0).apply(Database(sqlite))
        sqlite.execSQL("INSERT INTO events VALUES (1, 3), (2, 15), (3, 20)")
        // After the update the attempts are 4, 16 and 21. Rows at 16 or more are removed, which
        // leaves only id 1.
        SessionCleanupTask("UPDATE events SET num_attempts = num_attempts + 1", 1).apply(sqlite)
        val left = DatabaseUtils.stringForQuery(sqlite, "SELECT group_concat(id || ':' || num_attempts) FROM events", null)
        assertEquals("1:4", left)
        sqlite.close()
    }

    @Test
    fun handleFinalizesTheSession() {
        val finalized = mutableListOf<String>()
        val native = object : CrashlyticsNativeComponent {
            override fun finalizeSession(sessionId: String) { finalized += sessionId }
        }
        // handle takes the component from the provider and finalizes the session named by the
        // task's string.
        SessionCleanupTask("session-1", 2).handle(Provider { native })
        assertEquals(listOf("session-1"), finalized)
    }
}
