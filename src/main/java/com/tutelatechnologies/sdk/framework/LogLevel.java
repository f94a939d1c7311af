/*
 * Maps the SDK's four log levels to the Android log priorities DEBUG 3 through ERROR 6, and to
 * severities 100 through 400.
 */
package com.tutelatechnologies.sdk.framework;

/**
 * The SDK's log levels. Each carries two numbers: the Android log priority and the SDK's own
 * severity code.
 */
public enum LogLevel {
    DEBUG(3, 100),
    INFO(4, 200),
    WARNING(5, 300),
    ERROR(6, 400);

    public final int priority, severity;
    // The same two numbers under the names that the deployment-key and configuration checks read.
    public final int code, level, primaryCode, secondaryLevel, secondaryCode;

    LogLevel(int priority, int severity) {
        // The chained assignment gives code, level and primaryCode the priority, and
        // secondaryLevel and secondaryCode the severity.
        code = level = primaryCode = this.priority = priority;
        secondaryLevel = secondaryCode = this.severity = severity;
    }

    /** Whether a level, as a log priority or as a severity code, is the error level. */
    public static boolean isError(int level) {
        // Example: both 6 and 400 count as the error level, while 5 and 300 do not.
        return level == ERROR.priority || level == ERROR.severity;
    }

    /** Whether a log priority is above the error level (Log.ASSERT). */
    public static boolean isUrgent(int priority) {
        // Log.ASSERT is 7, the only Android priority above ERROR's 6.
        return priority == android.util.Log.ASSERT;
    }
}
