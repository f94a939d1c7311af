/*
 * Wraps one call to SdkManager.sendSdkStartBroadcast so it can be queued and run later on
 * whichever thread executes it.
 */
package app.qos;

import android.content.Context;

public class ReportTaskRunnable implements Runnable {
    public final SdkManager owner;
    public final boolean store;
    public final Context context;
    public final String action;
    public final String state;

    public ReportTaskRunnable(SdkManager owner, Context context, String action, String state, boolean store) {
        this.owner = owner;
        this.context = context;
        this.action = action;
        this.state = state;
        this.store = store;
    }

    @Override
    public void run() {
        // Passes owner, context, action, state and the store flag, all fixed at construction,
        // through unchanged.
        SdkManager.sendSdkStartBroadcast(owner, context, action, state, store);
    }
}
