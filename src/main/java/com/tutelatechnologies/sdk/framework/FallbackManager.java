/*
 * Reacts to the SDK's configuration and lifecycle: it logs a failed check and stores its time,
 * keeps the latest mobile service-state snapshot, stops location or collection when a fallback
 * applies, and restarts the collection timer. The timer sits in u0_2.collectionTimer, and start
 * replaces it under this class's lock after cancelling the old one. The snapshot lives in two
 * volatile fields that postNetworkState writes together.
 */
package com.tutelatechnologies.sdk.framework;

import app.qos.PrefsStore;
import app.qos.ReportLogger;

/**
 * Runs what the QoS SDK sets going: its events, timers and fallbacks.
 */
public class FallbackManager {

    /**
     * Records a failed configuration check: which check failed is logged, and the time of the
     * failure is kept.
     */
    public static void handleFailure(boolean keyFailed, boolean clockDrift, boolean expired, boolean signatureFailed) {
        ReportLogger.log(LogLevel.WARNING.priority, "TUFallbackManager", "SDK check failed: key=" + keyFailed
                + " clockDrift=" + clockDrift + " expired=" + expired + " signature=" + signatureFailed, null);
        // The time is stored as the decimal text of the current epoch milliseconds.
        PrefsStore.setLastSdkFailTime(ConfigHolder.context, String.valueOf(System.currentTimeMillis()));
    }

    /** The last service-state snapshot posted while on mobile, and the connection it was taken on. */
    public static volatile androidx.constraintlayout.core.Cache networkState;
    /**
     * Starts at -1 before any post; the first post never borrows display values, because
     * networkState is still null then.
     */
    public static volatile int networkStateConnection = -1;

    /**
     * Keeps the snapshot for its connection. A post without display info keeps the display values
     * of the previous post on the same connection.
     */
    public static void postNetworkState(androidx.constraintlayout.core.Cache state, boolean withDisplayInfo, int connectionId) {
        // The volatile field is read once so that the check and the copy use the same snapshot.
        // Example: a post on connection 3 with display info stores its overrideNetworkType and
        // networkType; a later post on connection 3 without display info is rebuilt with those two
        // values and its own serviceState and connectionStatus, while a post on connection 4 is
        // stored as given.
        androidx.constraintlayout.core.Cache last = networkState;
        if (!withDisplayInfo && last != null && networkStateConnection == connectionId) {
            state = new androidx.constraintlayout.core.Cache(state.serviceState, state.connectionStatus,
                    last.overrideNetworkType, last.networkType);
        }
        networkState = state;
        networkStateConnection = connectionId;
    }

    /**
     * A trigger came at time (epoch ms; 0: now). It is logged; this is where the SDK's triggered
     * work (u0_2.onEvent's for SdkEvent triggers) joins.
     */
    public static void dispatch(TriggerType trigger, long time) {
        // Zero is replaced by the current time only in the log text; nothing else happens to the
        // trigger here.
        app.qos.Log2.debug("TUFallbackManager", "Trigger " + trigger + " at " + (time != 0L ? time : System.currentTimeMillis()));
    }

    /** Stops what the configuration no longer lets run: location updates, and the collection parts. */
    public static void applyFallback(boolean collection, boolean location) {
        // The two flags act independently, so one call can stop location, collection, both or
        // neither.
        if (location) {
            app.qos.LocationHelper.stopLocation();
        }
        if (collection) {
            u0_2.stopParts();
        }
    }

    /**
     * Starts the collection timer afresh with the given collections and the export passes on their
     * period (the SDK start, StartTestsTask).
     */
    public static synchronized void start(boolean throughput, boolean serverResponse, boolean passive, boolean video) {
        // Cancelling the old timer first keeps two collection timers from running side by side
        // after a restart, and synchronized keeps two concurrent starts from both replacing it.
        if (u0_2.collectionTimer != null) {
            u0_2.collectionTimer.cancel();
        }
        // A daemon timer, so it never keeps the JVM alive on its own.
        u0_2.collectionTimer = new java.util.Timer("TUCollection", true);
        // The collection task runs at once, with delay 0, and then every TICK_MS, the tick that
        // the collection interval ranges count in.
        u0_2.collectionTimer.scheduleAtFixedRate(new app.qos.CollectionTask(throughput, serverResponse, passive, video), 0L, u0_2.TICK_MS);
        // The export event first fires one exportPeriodMs after start, not at once: with the
        // default 3600000, the first OnExport comes an hour in and then one comes every hour.
        u0_2.collectionTimer.scheduleAtFixedRate(new java.util.TimerTask() {
            @Override
            public void run() {
                u0_2.onEvent(SdkEvent.OnExport, System.currentTimeMillis());
            }
        }, Defaults.values.exportPeriodMs, Defaults.values.exportPeriodMs);
    }
}
