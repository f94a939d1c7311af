/*
 * Flattens one cell measurement record, plus an iteration id and a timestamp, into a ContentValues
 * row with keys CV0 through CV41. The row is meant for the table named by tableName. The builder
 * keeps no state: toContentValues reads only its arguments and returns a new row on each call.
 */
package app.qos;

import android.content.ContentValues;

public class MetricsRowBuilder {
    /**
     * Table name and log tag are both assigned in the static block below, and both get the same
     * string.
     */
    public static final String tableName;
    public static final String logTag;

    static {
        tableName = "SCI";
        logTag = "SCI";
    }

    /**
     * Each key takes exactly one source. CV0 is the iteration id argument, CV30 is the timeStamp
     * argument, and every other key is a field of cellRecord. So cellRecord must be non-null, and
     * its source must be non-null for CV2. Renaming a key changes the column its value lands in.
     */
    public static ContentValues toContentValues(CellRecord cellRecord, int uniqueIterationId, long timeStamp) {
        ContentValues row = new ContentValues();
        row.put("CV0", uniqueIterationId);
        row.put("CV1", cellRecord.flags);
        row.put("CV2", cellRecord.source.getTypeCode());
        // The record's own timestamp is stored here, separately from the timeStamp argument that
        // goes under CV30.
        row.put("CV3", cellRecord.timestamp);
        row.put("CV4", cellRecord.sampleCount);
        row.put("CV5", cellRecord.networkId);
        row.put("CV6", cellRecord.carrierId);
        row.put("CV7", cellRecord.cellId);
        row.put("CV8", cellRecord.lac);
        row.put("CV9", cellRecord.psc);
        row.put("CV10", cellRecord.mcc);
        row.put("CV11", cellRecord.mnc);
        row.put("CV12", cellRecord.pci);
        row.put("CV13", cellRecord.rsrp);
        row.put("CV14", cellRecord.rsrq);
        row.put("CV15", cellRecord.signalBars);
        row.put("CV16", cellRecord.earfcnA);
        row.put("CV17", cellRecord.bandA);
        row.put("CV18", cellRecord.bandB);
        row.put("CV19", cellRecord.bandD);
        row.put("CV20", cellRecord.arfcn);
        row.put("CV21", cellRecord.bandwidth);
        row.put("CV22", cellRecord.pathLossA);
        row.put("CV23", cellRecord.pathLossB);
        row.put("CV24", cellRecord.txPowerA);
        row.put("CV25", cellRecord.txPowerB);
        row.put("CV26", cellRecord.rxLevelA);
        row.put("CV27", cellRecord.rxLevelB);
        row.put("CV28", cellRecord.qualityA);
        row.put("CV29", cellRecord.qualityB);
        row.put("CV30", timeStamp);
        row.put("CV31", cellRecord.bandC);
        row.put("CV32", cellRecord.cellIds);
        row.put("CV33", cellRecord.categories);
        row.put("CV34", cellRecord.signalStrength);
        row.put("CV35", cellRecord.cellIdentity);
        row.put("CV36", cellRecord.csgStatus);
        row.put("CV37", cellRecord.operatorName);
        row.put("CV38", cellRecord.plmnA);
        row.put("CV39", cellRecord.plmnB);
        row.put("CV40", cellRecord.neighbourList);
        row.put("CV41", cellRecord.accessStatus);
        return row;
    }
}
