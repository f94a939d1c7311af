/*
 * Read-only views of stored connections. The id checks read ConfigHolder's lastConnectionId, and
 * countSince runs a query on the Connection table.
 */
package com.tutelatechnologies.sdk.framework;

import android.database.sqlite.SQLiteStatement;

/** The connection rows the export pass counts. */
public class ConnectionRows {

    /** Whether a connection was stored since the database was last cleared. */
    public static boolean hasStored() {
        // lastConnectionId is -1 at first and after ConfigHolder.reset, so only a stored positive
        // id counts.
        return ConfigHolder.lastConnectionId > 0;
    }

    /** The number of connection rows that started at or after periodStart; -32768 when unreadable. */
    public static int countSince(long periodStart) {
        // getDatabase can return null; the exception that follows is caught below, like any other
        // query failure. Try-with-resources closes the statement.
        try (SQLiteStatement count = ConfigHolder.getDatabase().compileStatement(
                "SELECT COUNT(*) FROM " + ConnectionDatabase.TABLES[0][0] + " WHERE startTime >= ?")) {
            count.bindLong(1, periodStart);
            return (int) count.simpleQueryForLong();
        } catch (Exception e) {
            return -32768;
        }
    }

    /** The id of the last stored connection. */
    public static int lastId() {
        return ConfigHolder.lastConnectionId;
    }

    /** Whether a snapshot holds a connection worth a row: its start time was taken. */
    public static boolean isComplete(app.qos.TestResult connection) {
        // A start time of 0 or below means no start time was taken.
        return connection.startTime > 0;
    }
}
