/*
 * Starts and stops the SDK's running parts and turns runtime events into log lines. Outside the
 * service, i only schedules the job service; the service's call then runs stopParts before
 * starting the device id, the configuration updater, logging, connectivity and location watching,
 * the network queue, a session refresh and a STARTED store task. stopParts undoes those starts and
 * tolerates parts that never started, and both lock the class, so a start and a stop never
 * interleave. The event methods log under TUEvents, and only OnExport does more, by queuing an
 * export.
 */
package com.tutelatechnologies.sdk.framework;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import java.io.File;
import java.util.Timer;

import com.google.android.gms.common.GoogleApiAvailability;

import app.qos.ConfigFlags;
import app.qos.ConnectivityReceiver;
import app.qos.Constants2;
import app.qos.DeviceInfo2;
import app.qos.DscUpdateManager;
import app.qos.ExportConfig;
import app.qos.LocationHelper;
import app.qos.LogManager;
import app.qos.NetworkQueueWorker;
import app.qos.PrefsStore;
import app.qos.ReportLogger;
import app.qos.SdkManager;
import app.qos.SessionRefreshTask;
import app.qos.StoreTaskRunnable;
import app.qos.TaskScheduler;
import app.qos.TelemetryLogger;

/**
 * The SDK runtime under its short name; see {@link FallbackManager}. It starts the SDK's parts
 * once a deployment key was accepted, and keeps the collection timer's counters and intervals.
 */
public class u0_2 extends FallbackManager {
    /** Collection counters: throughput, server response, video, passive. */
    public static volatile int throughputCount, serverResponseCount, videoCount, passiveCount;
    /** Collection intervals in ticks: server response, throughput, video, passive. */
    public static volatile int serverResponseInterval = 1, throughputInterval = 1, videoInterval = 1, passiveInterval = 1;
    /** One collection-timer tick. */
    public static final long TICK_MS = 60_000L;
    /** The version the SDK reports with its logs, as with its configuration lookups. */
    public static final String SDK_VERSION = "11.1.9";

    /**
     * Nothing here creates the timer; stopParts cancels it and clears the field, so a later start
     * begins without one.
     */
    public static Timer collectionTimer;
    /**
     * Made fresh by each service-side start; stopParts stops its periodic update, so a restart
     * leaves no second updater running.
     */
    public static DscUpdateManager dscUpdateManager;

    /**
     * Runs after a key was accepted. From outside the service it schedules the job service, whose
     * job calls back here from the service to start the SDK's parts.
     */
    public static synchronized void i(String deploymentKey, Application application, boolean fromService) {
        // Set before the branch, so both the scheduling and the service paths leave the context in
        // ConfigHolder.
        ConfigHolder.context = application;
        if (!fromService) {
            JobScheduler scheduler = application.getSystemService(JobScheduler.class);
            // An override deadline of 0 lets the job run at once without waiting on any
            // constraint; the job then calls back here with fromService true.
            scheduler.schedule(new JobInfo.Builder(TutelaSDKService.JOB_ID,
                    new ComponentName(application, TutelaSDKService.class)).setOverrideDeadline(0).build());
            // Nothing else starts on this path.
            return;
        }
        // Clearing the previous run first keeps a repeated start from leaving an old logger,
        // receiver, timer or updater alive beside the new ones.
        stopParts();
        // Set again after stopParts cleared it.
        ConfigFlags.dataUsageAllowed = true;
        // The device ID that connection reports carry is issued here, whether or not logs upload.
        DeviceInfo2.getDeviceId(application);
        dscUpdateManager = new DscUpdateManager(application);
        dscUpdateManager.startPeriodicUpdate();
        start(true, true, true, false);
        // Exports and diagnostic logs go where the ExportUrl and LogUploadUrl settings say.
        StorageState.exportUrl = PrefsStore.getDefaultPref(application, "ExportUrl");
        ExportConfig logs = new ExportConfig(application, deploymentKey, PrefsStore.getDefaultPref(application, "LogUploadUrl"),
                SDK_VERSION, String.valueOf(ConnectionDatabase.VERSION), String.valueOf(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE),
                new File(application.getFilesDir(), "TULogs"));
        ReportLogger.sink = logs;
        LogManager logManager = new LogManager(logs);
        // Registered under the class's simple name, the key stopParts removes it by, so the two
        // must match.
        ReportLogger.loggers.put(LogManager.class.getSimpleName(), logManager);
        logManager.onStart();
        ConnectivityReceiver.startWatching(application);
        LocationHelper.startLocation(false);
        NetworkQueueWorker.ensureWorkerRunning();
        // Enabled and not forced, so an unexpired stored session is kept.
        TaskScheduler.submit(new SessionRefreshTask(application, true, false));
        TaskScheduler.submit(new StoreTaskRunnable((SdkManager) Constants2.provider, application,
                SdkManager.STATE_ACTION, "STARTED", true));
    }

    /** Stops the parts that {@link #i} started. */
    public static synchronized void stopParts() {
        // Cleared first, so anything checking it during the teardown sees data use as off.
        ConfigFlags.dataUsageAllowed = false;
        ConnectivityReceiver.stopWatching();
        LocationHelper.stopLocation();
        // remove returns null when no start registered a logger, hence the check.
        TelemetryLogger logs = ReportLogger.loggers.remove(LogManager.class.getSimpleName());
        if (logs != null) {
            logs.onStop();
        }
        if (collectionTimer != null) {
            // A cancelled Timer cannot be reused, so the field is dropped too.
            collectionTimer.cancel();
            collectionTimer = null;
        }
        if (dscUpdateManager != null) {
            dscUpdateManager.stopPeriodicUpdate();
            dscUpdateManager = null;
        }
    }

    /** A collection is due: the trigger runs after the delay. */
    public static void scheduleCollection(boolean throughput, boolean video, long delayMs, SdkEvent trigger) {
        // Only a log line runs after the delay; throughput and video appear in that line alone.
        TaskScheduler.schedule(() -> ReportLogger.log(LogLevel.INFO.priority,
                "TUCollection", "Collection triggered: " + trigger + " throughput=" + throughput + " video=" + video, null), delayMs);
    }

    // Export passes and connection rows: what they tell the runtime.

    /** Logs an SDK event at time; an OnExport event starts an export pass. */
    public static void onEvent(SdkEvent type, long time) {
        note("Event " + type + " at " + time);
        if (type == SdkEvent.OnExport) {
            // Three false flags go to the export task; all other event types stop at the log line.
            TaskScheduler.submit(new app.qos.ExportRunnable(false, false, false));
        }
    }

    /** Logs an event about connection row id; with dispatch it is also run as {@link #onEvent}. */
    public static void onConnectionEvent(long time, boolean dispatch, SdkEvent type, int id, String payload) {
        // A null payload is left off: ConnectionEnd for row 12 logs "Event ConnectionEnd for
        // connection 12".
        note("Event " + type + " for connection " + id + (payload == null ? "" : ": " + payload));
        if (dispatch) {
            // time is passed on, so an OnExport dispatched here also queues an export.
            onEvent(type, time);
        }
    }

    /** Whether an export pass may run: not while another one holds the busy lock (ExportLock.busy). */
    public static boolean canExport(boolean forceExport, boolean fromUser, boolean clearRequested) {
        // The answer comes from ExportLock.busy alone: true exactly when it holds false.
        return !ExportLock.busy.get();
    }

    /** A connection insert pass ended. */
    public static void onInsertDone() {
        note("Connection insert done");
    }

    /** A completed test's connection is being stored. */
    public static void onCompletedTestStored() {
        note("Completed test stored");
    }

    /** The archive of a cancelled first test was asked for. */
    public static void onArchiveRequested() {
        note("Archive requested");
    }

    /** An export pass took the database. */
    public static void onExportStarted() {
        note("Export started");
    }

    /** An export pass ended in the period starting at periodStart. */
    public static void onExportDone(long periodStart) {
        note("Export done in the period from " + periodStart);
    }

    /** Exports started or stopped failing. */
    public static void onExportFailureChanged(boolean changed, boolean fromUser) {
        note("Export failure state changed: " + changed + ", from user: " + fromUser);
    }

    private static void note(String what) {
        // Every event line goes out at INFO under the TUEvents tag.
        ReportLogger.log(LogLevel.INFO.priority, "TUEvents", what, null);
    }
}
