package app.qos;

import android.util.Log;

import com.tutelatechnologies.sdk.framework.LogLevel;

/**
 * The QoS SDK's log. Levels are Android log priorities.
 */
public class Log2 {
    /** Set when a preference or database access failed. */
    public static volatile boolean errorFlag;

    public static void log(int level, String tag, String message, Throwable e) {
        Log.println(level, tag, e == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(e));
    }

    public static void logException(String tag, String message, Throwable e) {
        log(LogLevel.ERROR.level, tag, message, e);
    }
}
