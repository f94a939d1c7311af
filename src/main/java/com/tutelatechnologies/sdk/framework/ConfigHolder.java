package com.tutelatechnologies.sdk.framework;

import android.content.Context;

/**
 * The QoS SDK's shared runtime state: the application context and the configuration in force,
 * which every accessor below returns.
 */
public class ConfigHolder {
    public static volatile boolean archivingInProgress;
    public static volatile Context context;
    public static volatile SdkConfiguration config = new SdkConfiguration();

    public static SdkConfiguration get() {
        return config;
    }

    public static SdkConfiguration getConfig() {
        return config;
    }

    public static SdkConfiguration getInstance() {
        return config;
    }

    public static SdkConfiguration getConfiguration() {
        return config;
    }

    public static SdkConfiguration settings() {
        return config;
    }
}
