/*
 * Keeps the SDK's two start flags in volatile statics, so a write on one thread is seen by others.
 * stop clears both flags, then cancels the scheduled start job and halts the running parts.
 */
package com.tutelatechnologies.sdk.framework;

import android.app.job.JobScheduler;
import android.content.Context;

/**
 * The service's start state: {@link #d} once a deployment key was accepted, {@link #started} once the
 * service's start task ran through.
 */
public class w1_2 {
    public static volatile boolean d;
    public static volatile boolean started;

    /**
     * Stops what the SDK runs and drops its pending start job; nothing starts again until a key is
     * accepted anew.
     */
    public static void stop(Context context) {
        d = false;
        started = false;
        context.getSystemService(JobScheduler.class).cancel(TutelaSDKService.JOB_ID);
        u0_2.stopParts();
    }
}
