package com.tutelatechnologies.sdk.framework;

/** The QoS SDK's default configuration values. */
public class DefaultValues {

    /**
     * Throughput history (HistoricalStore): rounding steps of the download throughput, byte sums
     * and timestamps (0 leaves a value unrounded), how many records are returned, and how many
     * days are kept.
     */
    public long dltpRoundingStep = 100;
    public long transBytesRoundingStep = 1000;
    public long timeStampRoundingStep = 3600;
    public int maxTpHistoricals = 7;
    public int throttlingHistoryDays = 30;

    /** Diagnostic logs are uploaded on Wi-Fi only. */
    public boolean wifiOnly = true;
}
