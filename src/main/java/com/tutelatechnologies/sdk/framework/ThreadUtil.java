/*
 * Static helpers over the connection database, whose table names are the first element of each
 * ConnectionDatabase.TABLES entry, plus a hand-off of work to TaskScheduler.
 */
package com.tutelatechnologies.sdk.framework;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * The connection database's maintenance: clearing it after an export and checking it after a
 * repair.
 */
public class ThreadUtil {
    /** Set while a manual export runs; its success broadcast clears it. */
    public static volatile boolean exportRunning;

    /** Empties every table; with recreate, the tables are dropped and made again from the schema. */
    public static void clearDatabase(SQLiteDatabase db, boolean recreate) {
        for (String[] table : ConnectionDatabase.TABLES) {
            // Dropping removes the schema too, so createTables below runs only after every table
            // is gone.
            if (recreate) {
                db.execSQL("DROP TABLE IF EXISTS " + table[0]);
            } else {
                // A null where clause deletes all rows and keeps the tables.
                db.delete(table[0], null, null);
            }
        }
        if (recreate) {
            ConnectionDatabase.createTables(db);
        }
    }

    /** The number of connection rows, or -1 when the table cannot be read. */
    public static int checkDatabase(SQLiteDatabase db) {
        try {
            // TABLES[0][0] is taken as the connection table, and the long count is narrowed to
            // int.
            return (int) DatabaseUtils.queryNumEntries(db, ConnectionDatabase.TABLES[0][0]);
        } catch (Exception e) {
            return -1;
        }
    }

    /** Runs task on the SDK's worker thread. */
    public static void runOnBackground(Runnable task) {
        app.qos.TaskScheduler.submit(task);
    }
}
