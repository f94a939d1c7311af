package com.tutelatechnologies.sdk.framework;

import android.content.Context;

/**
 * The QoS SDK's shared runtime state: the application context and the configuration in force,
 * which every accessor below returns.
 */
public class ConfigHolder {
    public static volatile boolean archivingInProgress;
    public static volatile Context context;

    public static DefaultValues get() {
        return Defaults.values;
    }

    public static DefaultValues settings() {
        return Defaults.values;
    }

    public static DefaultValues getConfiguration() {
        return Defaults.values;
    }

    /** The configuration in force. */
    public static DefaultValues getConfig() {
        return Defaults.values;
    }

    public static DefaultValues getInstance() {
        return Defaults.values;
    }

    /** The connection type of the last stored connection. */
    public static volatile CarrierType lastCarrier = CarrierType.UNKNOWN;
    /** The id of the last stored connection, -1 before the first. */
    public static volatile int fallbackConfig = -1;
    /** The tracked NR carrier as "mcc|mnc"; its NR cell is preferred over the first one found. */
    public static volatile String nrCarrierKey;
    /** Set to _5G when the serving cell is itself NR, so no NR leg is described beside it. */
    public static volatile RadioType radioTypeOverride = RadioType.UNKNOWN;
}
