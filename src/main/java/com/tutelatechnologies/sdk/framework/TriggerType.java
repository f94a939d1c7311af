package com.tutelatechnologies.sdk.framework;

/**
 * What the location readers set going through {@link FallbackManager#dispatch}. It plays the part
 * of {@link x0_2} (DbInsertTask hands x0_2 triggers to u0_2.g the same way).
 */
public enum TriggerType {
    LocationChange
}
