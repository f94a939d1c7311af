/*
 * Converts a TestReport into ContentValues for the table name "VTableABR". Each report field is
 * stored under one key, in order from "TVA0" to "TVA27". The class keeps no state, and each call
 * builds a new map.
 */
package app.qos;

import android.content.ContentValues;

public final class TvaRecordMapper {
    public static final String TABLE_NAME;
    public static final String TABLE_NAME_ALIAS;

    static {
        // The table name and its alias hold the same string.
        TABLE_NAME = "VTableABR";
        TABLE_NAME_ALIAS = "VTableABR";
    }

    /**
     * The key number follows the order of the puts, so inserting a field shifts every key after
     * it. Some fields are wrapped with Integer.valueOf, Long.valueOf or Double.valueOf. Others are
     * passed as they are, so their declared type in TestReport decides which put overload stores
     * them.
     */
    public static ContentValues toContentValues(TestReport testReport) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("TVA0", Integer.valueOf(testReport.valid));
        contentValues.put("TVA1", Integer.valueOf(testReport.pingMin));
        // TVA2, TVA3 and TVA7 are stored as Long and TVA6 as Double, unlike their Integer
        // neighbours.
        contentValues.put("TVA2", Long.valueOf(testReport.pingAvg));
        contentValues.put("TVA3", Long.valueOf(testReport.pingMax));
        // hrtMin is passed without wrapping, so its declared type picks the overload.
        contentValues.put("TVA4", testReport.hrtMin);
        contentValues.put("TVA5", Integer.valueOf(testReport.hrtAvg));
        contentValues.put("TVA6", Double.valueOf(testReport.hrtMax));
        contentValues.put("TVA7", Long.valueOf(testReport.throughputInRx));
        contentValues.put("TVA8", Integer.valueOf(testReport.throughputInTx));
        contentValues.put("TVA9", Integer.valueOf(testReport.throughputOutRx));
        contentValues.put("TVA10", Integer.valueOf(testReport.throughputOutTx));
        contentValues.put("TVA11", Long.valueOf(testReport.packetLostNum0));
        contentValues.put("TVA12", Integer.valueOf(testReport.receivedPacketNum0));
        contentValues.put("TVA13", testReport.packetLostNum1);
        contentValues.put("TVA14", testReport.receivedPacketNum1);
        contentValues.put("TVA15", testReport.packetLostNum2);
        contentValues.put("TVA16", Integer.valueOf(testReport.receivedPacketNum2));
        contentValues.put("TVA17", Integer.valueOf(testReport.quality));
        contentValues.put("TVA18", Integer.valueOf(testReport.packetNoConn0));
        contentValues.put("TVA19", testReport.connectionLostNum0);
        contentValues.put("TVA20", Integer.valueOf(testReport.packetNotConn1));
        contentValues.put("TVA21", Integer.valueOf(testReport.connectionLostNum1));
        // The last connection and jitter counters, TVA22 to TVA26, are all stored as Long.
        contentValues.put("TVA22", Long.valueOf(testReport.packetNotConn2));
        contentValues.put("TVA23", Long.valueOf(testReport.connectionLostNum2));
        contentValues.put("TVA24", Long.valueOf(testReport.sumJitter0));
        contentValues.put("TVA25", Long.valueOf(testReport.sumJitter1));
        contentValues.put("TVA26", Long.valueOf(testReport.sumJitter2));
        contentValues.put("TVA27", testReport.jitterAvg0);
        return contentValues;
    }
}
