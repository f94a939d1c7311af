/*
 * Runs ServiceStartTask for the service on the current thread, then reports the job as done
 * through the service's job engine.
 */
package com.tutelatechnologies.sdk.framework;

import android.app.job.JobServiceEngine;

import app.qos.ServiceStartTask;

/**
 * Runs the service's start for one job, then tells the system the job is finished.
 */
public class JobTask implements Runnable {
    public final TutelaSDKService service;

    public JobTask(TutelaSDKService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // finally reports the job as finished even when the start throws; false asks the system
        // not to reschedule it.
        try {
            new ServiceStartTask(service).run();
        } finally {
            ((JobServiceEngine) service.jobEngine).jobFinished(service.jobParameters, false);
        }
    }
}
