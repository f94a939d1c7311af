/*
 * A job service subclass carrying the job id, the current job's parameters and a way to stop
 * itself.
 */
package com.tutelatechnologies.sdk.framework;

import android.app.job.JobParameters;

import app.qos.QoSJobService;

/**
 * The QoS SDK's job service. Each job runs {@link JobTask}, which starts the SDK's parts when a
 * deployment key was accepted.
 */
public class TutelaSDKService extends QoSJobService {
    /**
     * u0_2.i schedules with this id, and scheduling again with the same id replaces the pending
     * job.
     */
    public static final int JOB_ID = 0x7475;
    public volatile JobParameters jobParameters;

    /** Stops the service when the SDK may not run. */
    public void stopSdkService() {
        stopSelf();
    }
}
