package com.tutelatechnologies.sdk.framework;

/**
 * The QoS SDK's shared runtime state.
 */
public class ConfigHolder {
    public static volatile boolean archivingInProgress;

    public static volatile android.content.Context context;

    /** The configuration in force. */
    public static DefaultValues getConfig() {
        return Defaults.values;
    }
}
