/*
 * Holds one mutable set of configuration defaults in public fields, read and changed in place
 * through the shared Defaults.values instance. Fields without an initializer start at false, 0 or
 * null.
 */
package com.tutelatechnologies.sdk.framework;

/** The QoS SDK's default configuration values. */
public class DefaultValues {

    /** Cells: keep out-of-range cells, and list only registered cells. */
    public boolean skipCellFilter;
    public boolean onlyRegisteredCells;

    /**
     * Connection-details reports: where they go, whether each kind is sent, the least time in ms
     * between two of a kind in the foreground and the background, and how fresh (s), accurate (m)
     * and available the last location must be (0 or false turns a check off).
     */
    public String connDetailsUrl = "";
    public boolean wifiReportingEnabled = true;
    public boolean mobileReportingEnabled = true;
    /**
     * Milliseconds: 300000 is five minutes between reports in the foreground and 3600000 one hour
     * in the background, for both Wi-Fi and mobile.
     */
    public long wifiFgInterval = 300000L;
    public long wifiBgInterval = 3600000L;
    public long mobileFgInterval = 300000L;
    public long mobileBgInterval = 3600000L;
    /**
     * Zero for the age and the accuracy and false for availability leave all three location checks
     * off by default.
     */
    public int locationMaxAge;
    public double minLocationAccuracy;
    public boolean requireLocationAvailability;
    /** Whether reports carry the stored app parameter (null: unset), and only with a location. */
    public Boolean reportStoredParamsFlag;
    public boolean storedParamsRequireLocation = true;

    /** Wi-Fi scan results' information elements: whether read, and at most how many and how many bytes each. */
    public boolean wifiInfoElementsEnabled;
    public int maxInfoElements;
    public int maxInfoElementBytes;

    /** Largest difference, in seconds, allowed between the device clock and the server's. */
    public long maxTimeDrift = 300;
    /** Collection intervals in collection-timer ticks, each a range a value is drawn from: server response, passive, throughput. */
    public int serverResponseMin = 60, serverResponseMax = 120;
    public int passiveMin = 30, passiveMax = 60;
    public int throughputMin = 240, throughputMax = 480;
    /** NetworkSnapshot labels: Ethernet counts as Wi-Fi, and labels are kept on Wi-Fi and on mobile. */
    public boolean ethernetAsWifi;
    public boolean labelsOnWifi = true;
    public boolean labelsOnMobile = true;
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

    /** Diagnostic logs are uploaded on Wi-Fi; this lets Ethernet count too (isOnWifi's tryWfwan). */
    public boolean wifiOnly;
    /** Whether playback records carry their details. */
    public boolean detailsEnabled;

    /**
     * Location (LocationHelper, GoogleLocationService): update intervals in seconds (normal,
     * fastest, in the background above API 22), the least movement in metres, the request
     * priority (a Play Services value), whether broadcasts follow the fastest interval, the least
     * seconds between two broadcasts in the background and the foreground (0: no limit), whether
     * collection goes on in the background, the decimal digits coordinates are rounded to
     * (negative: not rounded), and whether location is let through (false stops it).
     */
    public long locationInterval = 900;
    /**
     * Seconds: updates come at most every 10 seconds, normally every 900 seconds (15 minutes), and
     * every 1800 seconds in the background.
     */
    public long fastestLocationInterval = 10;
    public long backgroundLocationInterval = 1800;
    public float smallestDisplacement = 20;
    /**
     * 102 is the value of LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY, which
     * DeviceInfo2.priorityFor also returns for any value it does not list.
     */
    public int locationPriority = 102;
    public boolean fastIntervalEnabled;
    public int backgroundUpdateLimit;
    public int foregroundUpdateLimit;
    public boolean backgroundCollection = true;
    public int roundingDigits = 4;
    /**
     * Boxed, unlike most flags here, so it can also hold null; FeatureFlags.isEnabled turns null
     * into a chosen default.
     */
    public Boolean locationGate = true;
    /** Whether a random device ID is issued (DeviceInfo2.getDeviceId). */
    public boolean deviceIdEnabled = true;

    /** Time in ms between two export passes that the collection timer starts. */
    public long exportPeriodMs = 3600000L;
}
