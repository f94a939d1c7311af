package com.tutelatechnologies.sdk.framework;

/**
 * The QoS SDK's configuration in force. Collection intervals are in collection-timer ticks, each a
 * range from which one value is drawn.
 */
public class SdkConfiguration {
    /** Largest difference, in seconds, allowed between the device clock and the server's. */
    public long maxTimeDrift = 300;
    /** Server-response collection interval range. */
    public int f = 60, g = 120;
    /** Passive collection interval range. */
    public int h1 = 30, i1 = 60;
    /** Throughput collection interval range. */
    public int i = 240, j = 480;
}
