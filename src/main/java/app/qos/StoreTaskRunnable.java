/*
 * Holds the arguments of one SdkManager.sendSdkStartBroadcast call so the call can run later on
 * the executing thread.
 */
package app.qos;

import android.content.Context;

public class StoreTaskRunnable implements Runnable {
    public final SdkManager owner;
    public final boolean store;
    public final Context context;
    public final String action;
    public final String state;

    public StoreTaskRunnable(SdkManager owner, Context context, String action, String state, boolean store) {
        this.owner = owner;
        this.context = context;
        this.action = action;
        this.state = state;
        this.store = store;
    }
    @Override
    public void run() {
        // Hands the stored owner, context, action, state and store flag straight to
        // sendSdkStartBroadcast.
        SdkManager.sendSdkStartBroadcast(owner, context, action, state, store);
    }

}
