package app.qos;

import android.content.Context;

/**
 * Defers SdkManager.sendSdkStartBroadcast with the captured arguments, so it runs on whichever
 * thread executes this runnable.
 */
public class StoreTaskRunnable implements Runnable {
    public final SdkManager owner;
    public final boolean flag;
    public final Context context;
    public final String key;
    public final String value;

    public StoreTaskRunnable(SdkManager owner, Context context, String key, String value, boolean flag) {
        this.owner = owner;
        this.context = context;
        this.key = key;
        this.value = value;
        this.flag = flag;
    }
    @Override
    public void run() {
        SdkManager.sendSdkStartBroadcast(owner, context, key, value, flag);
    }

}
