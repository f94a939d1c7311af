/*
 * Runs SQL against a database or finalizes a native crash session with one stored string. That
 * string is SQL text in apply and a session id in handle.
 */
package app.bundle;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class SessionCleanupTask implements util.DatabaseFunction, SQLiteEventStore.Function, Deferred.DeferredHandler {
    public final String sessionId;
    // Selects which of the shared implementations this instance runs.
    public final int type;

    public SessionCleanupTask(String sessionId, int type) {
        this.type = type;
        this.sessionId = sessionId;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.type) {
            // Type 0 runs the stored string on the database wrapper and returns null.
            case 0:
                ((db.Database) obj).execSql(this.sessionId);
                return null;
            default:
                // Here the stored string is an SQL statement to run before the cleanup.
                SQLiteDatabase database = (SQLiteDatabase) obj;
                database.compileStatement(this.sessionId).execute();
                // Runs after the stored statement and removes every event with 16 or more
                // attempts.
                database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
                return null;
        }
    }

    /**
     * Passes the stored string to the native component as the session to finalize, whatever the
     * type.
     */
    @Override
    public void handle(Provider provider) {
        ((CrashlyticsNativeComponent) provider.get()).finalizeSession(this.sessionId);
    }
}
