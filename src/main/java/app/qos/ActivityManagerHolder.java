package app.qos;

import android.app.ActivityManager;
import android.content.Context;

import com.tutelatechnologies.sdk.framework.z1_2;

public class ActivityManagerHolder {
    public static ActivityManagerHolder instance;
    public final Context context = z1_2.context;
    public ActivityManager activityManager = null;
}
