package com.tutelatechnologies.sdk.framework;

/** The configuration state under its short name; see {@link ConfigHolder}. */
public class z1_2 extends ConfigHolder {

    public static DefaultValues b() {
        return Defaults.values;
    }

    /** Set while an export pass runs; DbInsertTask skips its insert meanwhile. */
    public static volatile boolean F;
    /** Where export passes upload the database (set from the configuration). */
    public static volatile String c;
    /** Set while a connection insert is pending; DbInsertTask clears it. */
    public static volatile boolean M;
    /**
     * The last stored connection, as DbInsertTask keeps it: its local IP (Wi-Fi SSID), "network|carrier",
     * network and radio type, end time (cell id on mobile), port (LAC on mobile), and the received
     * and sent byte counts when it was stored (-32768 when unknown).
     */
    public static volatile String n, o;
    public static volatile NetworkType l = NetworkType.UNKNOWN;
    public static volatile RadioType m = RadioType.UNKNOWN;
    public static volatile long r, H, rxBytes;
    public static volatile int q;

    public static void g(long rx) {
        rxBytes = rx;
    }
}
