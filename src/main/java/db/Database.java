/*
 * Wraps one open SQLiteDatabase so the database functions reach only its path, open state, version
 * and raw SQL; every method passes straight through to the wrapped handle.
 */
package db;

import android.database.sqlite.SQLiteDatabase;

/** The app's handle on an open SQLite database, as the database functions see it. */
public final class Database {
    private final SQLiteDatabase database;

    public Database(SQLiteDatabase database) {
        this.database = database;
    }

    /** The file the database lives in. */
    public String getPath() {
        return database.getPath();
    }

    /** Whether the database is still open. */
    public Boolean isOpen() {
        return database.isOpen();
    }

    /** The schema version stored in the database. */
    public Integer getVersion() {
        return database.getVersion();
    }

    /**
     * Runs one statement that returns no rows; SQLiteDatabase.execSQL throws SQLException when the
     * statement fails.
     */
    public void execSql(String sql) {
        database.execSQL(sql);
    }
}
