/*
 * Sorts an exception from a SQLite call into one failure kind, so callers can switch on a kind
 * instead of on exception classes; anything that is not a SQLite exception becomes NOT_DB_ERROR.
 */
package com.tutelatechnologies.sdk.framework;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

/** The kinds of database failure that DbErrorHandler repairs. */
public enum DbErrorType {
    DB_DISK_FULL,
    DB_DISK_MALFORMED,
    DB_DISK_IO_ERROR,
    DB_CANTOPEN,
    DB_SQL_CONSTRAINT_EXCEPTION,
    DB_READ_ONLY,
    DB_LOCKED,
    DB_SQL_EXCEPTION,
    NOT_DB_ERROR;

    /** The kind of failure an exception from a database call reports. */
    public static DbErrorType of(Exception e) {
        // Every specific class tested here extends SQLiteException, so these checks must stay
        // ahead of the generic test at the end, or each would come out as DB_SQL_EXCEPTION. A null
        // exception fails every instanceof test and gives NOT_DB_ERROR.
        if (e instanceof SQLiteFullException) return DB_DISK_FULL;
        if (e instanceof SQLiteDatabaseCorruptException) return DB_DISK_MALFORMED;
        if (e instanceof SQLiteDiskIOException) return DB_DISK_IO_ERROR;
        if (e instanceof SQLiteCantOpenDatabaseException) return DB_CANTOPEN;
        if (e instanceof SQLiteConstraintException) return DB_SQL_CONSTRAINT_EXCEPTION;
        if (e instanceof SQLiteReadOnlyDatabaseException) return DB_READ_ONLY;
        if (e instanceof SQLiteDatabaseLockedException) return DB_LOCKED;
        return e instanceof SQLiteException ? DB_SQL_EXCEPTION : NOT_DB_ERROR;
    }
}
