/*
 * Static volatile fields that export and insert passes share across threads; volatile gives
 * visibility only, so each writer and reader must keep to the flags' meanings to stay in step.
 */
package com.tutelatechnologies.sdk.framework;

/** The connection database's runtime state: export passes, pending inserts and the last stored connection. */
public class StorageState {

    /** Set while an export pass runs; DbInsertTask skips its insert meanwhile. */
    public static volatile boolean exporting;
    /** Where export passes upload the database (set from the configuration). */
    public static volatile String exportUrl;
    /** Set while a connection insert is pending; DbInsertTask clears it. */
    public static volatile boolean insertPending;
    /**
     * The last stored connection, as DbInsertTask keeps it: its local IP (Wi-Fi SSID), "network|carrier",
     * network and radio type, end time (cell id on mobile), port (LAC on mobile), and the received
     * and sent byte counts when it was stored (-32768 when unknown).
     */
    public static volatile String lastLocalIp, lastNetworkCarrier;
    /**
     * The types start as UNKNOWN rather than null, so comparisons need no null check before the
     * first store.
     */
    public static volatile NetworkType lastNetworkType = NetworkType.UNKNOWN;
    public static volatile RadioType lastRadioType = RadioType.UNKNOWN;
    /**
     * These read 0 until the first connection is stored.
     */
    public static volatile long lastEndTime, lastTxBytes, lastRxBytes;
    public static volatile int lastPort;

    public static void setLastRxBytes(long rx) {
        lastRxBytes = rx;
    }
}
