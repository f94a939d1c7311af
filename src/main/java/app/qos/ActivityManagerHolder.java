/*
 * Holds a static instance slot, the context copied from ConfigHolder.context when an instance is
 * built, and an ActivityManager field that starts null.
 */
package app.qos;

import android.app.ActivityManager;
import android.content.Context;

import com.tutelatechnologies.sdk.framework.ConfigHolder;

public class ActivityManagerHolder {
    public static ActivityManagerHolder instance;
    public final Context context = ConfigHolder.context;
    public ActivityManager activityManager = null;
}
