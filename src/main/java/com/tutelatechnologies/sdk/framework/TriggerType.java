/*
 * A single trigger constant, LocationChange, that the location readers pass on.
 */
package com.tutelatechnologies.sdk.framework;

/**
 * What the location readers set going through {@link FallbackManager#dispatch}. It plays the part
 * of {@link SdkEvent} (DbInsertTask hands SdkEvent triggers to u0_2.onEvent the same way).
 */
public enum TriggerType {
    LocationChange
}
