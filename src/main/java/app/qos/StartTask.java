/*
 * Clears SdkController.enabled and then runs an SdkStartTask at once, on the thread that calls
 * run.
 */
package app.qos;

import android.content.Context;

import com.tutelatechnologies.sdk.framework.SdkController;

/**
 * Runs the SDK's start with the SDK disabled, which leaves it stopped and not started.
 */
public class StartTask implements Runnable {
    public final SdkManager manager;
    public final Context context;

    public StartTask(SdkManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        // This is cleared before the start task runs, so the task sees the SDK as disabled.
        SdkController.enabled = false;
        new SdkStartTask(manager, false, null, context).run();
    }
}
