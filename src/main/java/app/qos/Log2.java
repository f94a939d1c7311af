/*
 * Every method ends in log(int, String, String, Throwable), which prints to the Android log and
 * then hands the same line to each logger in ReportLogger.loggers. The level-named methods only
 * fix the priority from LogLevel, and pass a null throwable where they take none. log,
 * logException, exception and the error overload with a throwable all make the same error-level
 * call. This class neither reads nor sets errorFlag.
 */
package app.qos;

import android.util.Log;

import com.tutelatechnologies.sdk.framework.LogLevel;

/**
 * The QoS SDK's log. Levels are Android log priorities; the method names give the level.
 */
public class Log2 {
    /** Set when a preference or database access failed. */
    public static volatile boolean errorFlag;

    public static void log(int level, String tag, String message, Throwable e) {
        // With no throwable, only the message is printed, and String.valueOf turns a null message
        // into null; with one, the stack trace follows on a new line.
        Log.println(level, tag, e == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(e));
        // The diagnostic logs registered at the SDK's start (LogManager) get every line too.
        for (TelemetryLogger sink : ReportLogger.loggers.values()) {
            // Each sink gets the raw message and throwable rather than the joined text; an
            // exception from one sink reaches the caller, and the sinks after it are skipped.
            sink.logWithThrowable(level, tag, message, e);
        }
    }

    public static void log(String tag, String message, Throwable e) {
        log(LogLevel.ERROR.priority, tag, message, e);
    }

    public static void logException(String tag, String message, Throwable e) {
        log(LogLevel.ERROR.priority, tag, message, e);
    }

    public static void exception(String tag, String message, Throwable e) {
        log(LogLevel.ERROR.priority, tag, message, e);
    }

    public static void error(String tag, String message) {
        log(LogLevel.ERROR.priority, tag, message, null);
    }

    public static void error(String tag, String message, Throwable e) {
        log(LogLevel.ERROR.priority, tag, message, e);
    }

    public static void warn(String tag, String message) {
        log(LogLevel.WARNING.priority, tag, message, null);
    }

    public static void warning(String tag, String message) {
        // warning does exactly what warn does.
        warn(tag, message);
    }

    public static void info(String tag, String message) {
        log(LogLevel.INFO.priority, tag, message, null);
    }

    public static void debug(String tag, String message) {
        log(LogLevel.DEBUG.priority, tag, message, null);
    }
}
