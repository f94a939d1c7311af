package com.tutelatechnologies.sdk.framework;

/**
 * Runs what the QoS SDK sets going: its events, timers and fallbacks.
 */
public class FallbackManager {
    /** The last service-state snapshot posted while on mobile, and the connection it was taken on. */
    public static volatile androidx.constraintlayout.core.Cache networkState;
    public static volatile int networkStateConnection = -1;

    /**
     * Keeps the snapshot for its connection. A post without display info keeps the display values
     * of the previous post on the same connection.
     */
    public static void postNetworkState(androidx.constraintlayout.core.Cache state, boolean withDisplayInfo, int connectionId) {
        androidx.constraintlayout.core.Cache last = networkState;
        if (!withDisplayInfo && last != null && networkStateConnection == connectionId) {
            state = new androidx.constraintlayout.core.Cache(state.serviceState, state.connectionStatus,
                    last.overrideNetworkType, last.networkType);
        }
        networkState = state;
        networkStateConnection = connectionId;
    }
}
