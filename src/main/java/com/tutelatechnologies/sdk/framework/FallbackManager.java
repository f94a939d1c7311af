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
        ReportLogger.log(LogLevel.WARNING.level, "TUFallbackManager", "SDK check failed: key=" + keyFailed
                + " clockDrift=" + clockDrift + " expired=" + expired + " signature=" + signatureFailed, null);
        PrefsStore.setLastSdkFailTime(ConfigHolder.context, String.valueOf(System.currentTimeMillis()));
    }
}
