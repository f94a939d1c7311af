/*
 * Static state shared across the SDK: the application context, a connection database opened on
 * first use, the id and type of the last stored connection, NR tracking values, and flags for
 * archiving and repair. The configuration accessors are all aliases that return Defaults.values.
 * getExecutor hands out TaskScheduler's single worker.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;

/**
 * The QoS SDK's shared runtime state: the application context and the configuration in force,
 * which every accessor below returns.
 */
public class ConfigHolder {
    public static volatile boolean archivingInProgress;
    /** The application's context, set at the SDK's start. */
    public static volatile Context context;

    /**
     * get, settings, getConfiguration, getConfig and getInstance all return the same
     * Defaults.values object, so a change made through one is seen through all the others.
     */
    public static DefaultValues get() {
        return Defaults.values;
    }

    public static DefaultValues settings() {
        return Defaults.values;
    }

    // The connection database (TNData): its open handle, the helper that opens it, and whether a
    // repair by DbErrorHandler is under way.
    public static android.database.sqlite.SQLiteDatabase databaseInstance;
    public static ConnectionDatabase helperInstance;
    /**
     * ConnectionWriter sets this before handing a failure to DbErrorHandler, so further failures
     * start no second repair while it is set.
     */
    public static volatile boolean repairing;

    /** The open connection database, opened (and created) when needed; null when it cannot be. */
    public static synchronized android.database.sqlite.SQLiteDatabase getDatabase() {
        try {
            // A closed handle is replaced by a new one from the same helper. The helper is built
            // only once, from context, which must already be set.
            if (databaseInstance == null || !databaseInstance.isOpen()) {
                if (helperInstance == null) {
                    helperInstance = new ConnectionDatabase(context);
                }
                databaseInstance = helperInstance.getWritableDatabase();
            }
            return databaseInstance;
        } catch (Exception e) {
            // Any failure is logged and turned into null, so every caller must be ready for a null
            // database.
            app.qos.Log2.error(app.qos.Constants.TAG, "Cannot open the database.", e);
            return null;
        }
    }

    /** The id of the last stored connection, -1 before the first. */
    public static volatile int lastConnectionId = -1;

    /** Forgets the last stored connection, after the database was cleared. */
    public static void reset() {
        // Going back to -1 makes ConnectionRows.hasStored answer false until a new id is stored.
        lastConnectionId = -1;
    }

    /** The configuration in force (HistoricalStore's name for it). */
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
    /** The tracked NR carrier as "mcc|mnc"; its NR cell is preferred over the first one found. */
    public static volatile String nrCarrierKey;
    /** Set to _5G when the serving cell is itself NR, so no NR leg is described beside it. */
    public static volatile RadioType radioTypeOverride = RadioType.UNKNOWN;
    /** Runs the SDK's background work in order (TaskScheduler's worker). */
    public static java.util.concurrent.ExecutorService getExecutor() {
        // That executor has a single thread, so work passed here runs in order along with
        // TaskScheduler's tasks.
        return app.qos.TaskScheduler.executor;
    }

    /** The location service LocationHelper started; null before the first start. */
    public static volatile app.qos.GoogleLocationService locationService;
}
