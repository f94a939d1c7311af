/*
 * An SQLiteOpenHelper for the TNData file at schema version 1. onCreate builds every table listed
 * in TABLES, and the generated tables get columns named by a prefix and an index. Static helpers
 * check the file's size against soft and hard limits read from preferences, and find the highest
 * rowid of a table.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.qos.TableNames;

/**
 * Opens the connection database (TNData) and holds its schema: one table per kind of row the SDK
 * writes. Columns are untyped, as SQLite allows; each row's values keep the types they were put
 * with.
 */
public class ConnectionDatabase extends SQLiteOpenHelper {

    /** Table name and column list of each table. */
    public static final String[][] TABLES = {
            {"Connection", "status, connectionType, host, network, startTime, endTime, port, ip, localIp,"
                    + " bytesDown, bytesUp, carrier, signalLevel, errorCode, latencyMs, jitter, packetLoss,"
                    + " downloadKbps, uploadKbps, rtt, deviceModel, osVersion, dataResult, cellResult,"
                    + " wifiResult, cellIds, neighbours, signalResult, extraInfo, tag, serverList,"
                    + " throughputResult, detailsJson, latencyResult, loadResult, ttfbResult, failureInfo,"
                    + " errorType"},
            {"SCI", columns("CV", 42)},
            {"VTable", "QoSIDStart, QoSIDEnd, " + columns("TV", 24)},
            {"VTableABR", columns("TVA", 28)},
            {"WifiVisibility", "TIMESTAMP, BSSID, SSID, RSSI, FREQUENCY, LOCATION, CAPABILITIES, TWV1, TWV2,"
                    + " TWV3, TWV4, TWV5"},
    };

    /** The schema's version. */
    public static final int VERSION = 1;

    public ConnectionDatabase(Context context) {
        super(context, TableNames.DEFAULT, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void createTables(SQLiteDatabase db) {
        // Each entry is a name and a column list; VTable, for example, gets QoSIDStart, QoSIDEnd
        // and TV0 to TV23, which is 26 columns. The Connection entry must stay at index 0, because
        // ConnectionRecord and ConnectionRows look it up by that index.
        for (String[] table : TABLES) {
            // IF NOT EXISTS lets this run again on a database that already has some of the tables,
            // so only the missing ones are created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table[0] + " (" + table[1] + ")");
        }
    }

    /** "P0, P1, ..., P(count-1)". */
    private static String columns(String prefix, int count) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // No separator goes before the first name: columns("TV", 3) gives "TV0, TV1, TV2", and
            // a count of 0 gives an empty string.
            names.append(i == 0 ? "" : ", ").append(prefix).append(i);
        }
        return names.toString();
    }

    /** Set once the database grew past its soft size limit; a good export clears it. */
    public static volatile boolean softLimitReached;

    /** Whether the database has reached its hard size limit (none when 0); past the soft one, softLimitReached is set. */
    public static boolean hardLimitReached(Context context, String name) {
        // File.length gives 0 for a missing file, so a database that does not exist yet never
        // reaches a limit.
        long size = context.getDatabasePath(name).length();
        long soft = app.qos.PrefsStore2.getLongPref(context, "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()");
        long hard = app.qos.PrefsStore2.getLongPref(context, "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()");
        // A limit of 0 or below switches its check off. With a soft limit of 5000000, a hard limit
        // of 10000000 and a 6000000-byte file, softLimitReached is set and false is returned. This
        // method never clears the flag.
        if (soft > 0 && size >= soft) {
            softLimitReached = true;
        }
        return hard > 0 && size >= hard;
    }

    /** The id of the last row of table, 0 when it has none. */
    public static int lastRowId(SQLiteDatabase db, String table) {
        // IFNULL turns the NULL that MAX gives for an empty table into 0.
        return (int) android.database.DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(rowid), 0) FROM " + table, null);
    }
}
