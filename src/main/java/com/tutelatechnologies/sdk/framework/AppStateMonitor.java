/*
 * A singleton created on first use. The context argument is ignored, and no state is kept between
 * calls.
 */
package com.tutelatechnologies.sdk.framework;

import android.app.ActivityManager;
import android.content.Context;

/** Tells whether the app's process is in the foreground or the background. */
public class AppStateMonitor {
    private static AppStateMonitor instance;

    public static synchronized AppStateMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new AppStateMonitor();
        }
        return instance;
    }

    /** "FOREGROUND" or "BACKGROUND" (AppImportance names), from the process's importance now. */
    public String getAppStateName() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance numbers are more foreground. Only IMPORTANCE_FOREGROUND (100) or lower
        // counts, so a process that is only visible (200) reads as BACKGROUND.
        return (info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                ? AppImportance.FOREGROUND : AppImportance.BACKGROUND).name();
    }
}
