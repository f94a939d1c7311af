package com.tutelatechnologies.sdk.framework;

/**
 * Runs what the QoS SDK sets going: its events, timers and fallbacks.
 */
public class FallbackManager {
}
