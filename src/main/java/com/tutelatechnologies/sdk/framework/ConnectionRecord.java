/*
 * Keeps one compiled INSERT for the Connection table, along with the handle it was compiled on.
 * insert and reset are both synchronized on the class, so no two threads bind or close the
 * statement at the same time.
 */
package com.tutelatechnologies.sdk.framework;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Writes connection rows through one compiled insert, kept for the database handle it was compiled
 * on. reset() drops it when that handle is given up.
 */
public class ConnectionRecord {
    private static SQLiteStatement insert;
    private static SQLiteDatabase compiledOn;

    /** Inserts one row, values in the order of the Connection columns; returns its id, -1 on failure. */
    public static synchronized long insert(SQLiteDatabase db, Object[] values) {
        // The statement is compiled again when none exists or the caller passes a different handle
        // object, for example after getDatabase has reopened the database. The old statement is
        // closed first.
        if (insert == null || compiledOn != db) {
            reset();
            String columns = ConnectionDatabase.TABLES[0][1];
            // One placeholder per comma-separated column: the 38 Connection columns give "?"
            // followed by 37 ",?". Column names must therefore contain no commas.
            String params = "?" + ",?".repeat(columns.split(",").length - 1);
            insert = db.compileStatement("INSERT INTO " + ConnectionDatabase.TABLES[0][0] + " (" + columns + ") VALUES (" + params + ")");
            compiledOn = db;
        }
        // This clears the previous row's values, so any column beyond values.length is bound as
        // NULL.
        insert.clearBindings();
        for (int i = 0; i < values.length; i++) {
            // Binding indexes start at 1. bindObjectToProgram picks the SQL type from each value's
            // Java type and binds null as NULL.
            DatabaseUtils.bindObjectToProgram(insert, i + 1, values[i]);
        }
        return insert.executeInsert();
    }

    public static synchronized void reset() {
        if (insert != null) {
            try {
                // Errors on close are ignored, so both fields are always cleared after it.
                insert.close();
            } catch (Exception ignored) {
            }
        }
        insert = null;
        compiledOn = null;
    }
}
