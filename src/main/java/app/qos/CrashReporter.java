/*
 * Supplies one shared uncaught-exception handler that sends failures to ReportLogger at error
 * priority.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.LogLevel;

/**
 * Reports what escapes the SDK's own threads to its log instead of ending the process.
 */
public class CrashReporter {
    /**
     * Errors and other throwables that are not Exceptions are wrapped, and the TUCrashReporter tag
     * and the thread name show where the failure came from.
     */
    public static final Thread.UncaughtExceptionHandler handler = (thread, e) ->
            ReportLogger.log(LogLevel.ERROR.priority, "TUCrashReporter",
                    "Uncaught exception in " + thread.getName(), e instanceof Exception ? (Exception) e : new Exception(e));

    public static Thread.UncaughtExceptionHandler getExceptionHandler() {
        return handler;
    }
}
