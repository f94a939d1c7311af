package app.qos;

import android.content.Context;

/**
 * Captures its arguments at construction and passes them unchanged to
 * SdkManager.sendSdkStartBroadcast when run.
 */
public class ReportTaskRunnable implements Runnable {
    public final SdkManager owner;
    public final boolean flag;
    public final Context context;
    public final String key;
    public final String value;

    public ReportTaskRunnable(SdkManager owner, Context context, String key, String value, boolean flag) {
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
