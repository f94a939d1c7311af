/*
 * Lets a service act as a job service from API 26 on by creating one JobServiceEngine lazily and
 * returning its binder; on older levels binding yields null.
 */
package app.qos;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tutelatechnologies.sdk.framework.JobTask;
import com.tutelatechnologies.sdk.framework.TutelaSDKService;

/**
 * On API 26 and above, binds through a JobServiceEngine that hands started jobs to TutelaSDKService.
 */
public abstract class QoSJobService extends Service {
    /**
     * Created on the first bind at API 26 or above and reused for later binds; null until then.
     */
    public Object jobEngine;
    @Override
    public final IBinder onBind(Intent intent) {
        IBinder binder;
        if (android.os.Build.VERSION.SDK_INT > 25) { //>O8.0
            if (this.jobEngine == null) {
                this.jobEngine = new android.app.job.JobServiceEngine(this) {
                    @Override
                    public boolean onStartJob(JobParameters params) {
                        // The cast requires the concrete service to be a TutelaSDKService; any
                        // other subclass throws ClassCastException when a job starts.
                        TutelaSDKService service = (TutelaSDKService) QoSJobService.this;
                        service.jobParameters = params;
                        JobTask startJobTask = new JobTask(service);
                        TaskScheduler.submit(startJobTask);
                        // Returning true tells the system the job continues on the submitted task
                        // after this call.
                        return true;
                    }

                    @Override
                    public boolean onStopJob(JobParameters params) {
                        // Returning false asks the system not to reschedule a stopped job.
                        return false;
                    }
                };
            }
            binder = ((android.app.job.JobServiceEngine) this.jobEngine).getBinder();
        }
        else {
            binder = null;
        }
        return binder;
    }
}
