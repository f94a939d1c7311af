/*
 * Checks and keeps up the connection database that ConfigHolder.getDatabase hands out, and stores
 * two timestamps in preferences. hasAllTables looks up each name from ConnectionDatabase.TABLES in
 * sqlite_master. canOpenDatabase and recreateTables both work on the shared handle that
 * ConfigHolder holds. hasFile looks in the context's files directory, and the two save methods
 * write longs under fixed keys through PrefsStore2.
 */
package androidx.appcompat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.ThreadUtil;
import com.tutelatechnologies.sdk.framework.ConnectionDatabase;

/** This app's connection-database helpers under a borrowed name (not the library's R.layout). */
public class R$layout {

    /** Whether every table of the schema exists in db. */
    public static boolean hasAllTables(SQLiteDatabase db) {
        // Only the first element of each table entry, its name, is looked up; an empty TABLES
        // array gives true.
        for (String[] table : ConnectionDatabase.TABLES) {
            // The name is bound as a query argument, and try-with-resources closes each cursor
            // before the next lookup or the early return.
            try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table[0]})) {
                // No matching row in sqlite_master means the table is absent, so the check stops
                // at the first missing one.
                if (!c.moveToFirst()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Opens the database; true when a handle was had (and, with writable, one that can be written). */
    public static boolean canOpenDatabase(boolean writable) {
        SQLiteDatabase db = ConfigHolder.getDatabase();
        // Example: a read-only handle gives true when writable is false and false when writable is
        // true.
        return db != null && (!writable || !db.isReadOnly());
    }

    /** Makes the tables afresh, which frees the space their rows took; false when that fails. */
    public static boolean recreateTables() {
        try {
            // Any exception from clearing is caught and reported as false, so callers must check
            // the result to know whether the tables were rebuilt.
            ThreadUtil.clearDatabase(ConfigHolder.getDatabase(), true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the files directory still holds the file name (an archive an earlier export left). */
    public static boolean hasFile(String name) {
        // The path is resolved against getFilesDir, so name is a bare file name, and
        // ConfigHolder.context must be set before this runs.
        return new java.io.File(ConfigHolder.context.getFilesDir(), name).exists();
    }

    /** Keeps the time of the latest connection change. */
    public static void saveLastConnectionTime(long time) {
        // The value is stored as given, so its unit is whatever the caller passes.
        app.qos.PrefsStore2.putLongPref(ConfigHolder.context, "Last_Connection_Time", time);
    }

    /** Keeps the start of the period an export pass collected. */
    public static void saveLastCollectionPeriod(long periodStart) {
        app.qos.PrefsStore2.putLongPref(ConfigHolder.context, "Last_Collection_Period", periodStart);
    }
}
