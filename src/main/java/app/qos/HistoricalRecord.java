/*
 * Holds one record's values in mutable fields, which the constructor sets in declaration order:
 * timestamp, download throughput, byte sum, active day count and a status code.
 */
package app.qos;

/** One stored throughput (TP) record of HistoricalStore. */
public class HistoricalRecord {
    /** Seconds. */
    public long timeStamp;
    /** Download throughput. */
    public double dltp;
    public long transBytesSum;
    public int numOfActiveDays;
    public int dltpStatus;

    public HistoricalRecord(long timeStamp, double dltp, long transBytesSum, int numOfActiveDays, int dltpStatus) {
        this.timeStamp = timeStamp;
        this.dltp = dltp;
        this.transBytesSum = transBytesSum;
        this.numOfActiveDays = numOfActiveDays;
        this.dltpStatus = dltpStatus;
    }
}
