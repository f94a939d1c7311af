package com.tutelatechnologies.sdk.framework;

/**
 * The SDK's log levels. Each carries two numbers: the Android log priority, read under the first
 * group of names, and the SDK's own severity code, read under the second.
 */
public enum LogLevel {
    DEBUG(3, 100),
    INFO(4, 200),
    WARNING(5, 300),
    ERROR(6, 400);

    public final int code, level, value, levelValue, logLevel, levelCode, primaryCode, logPriority, priority;
    public final int altCode, secondaryLevel, alternateLevel, secondaryCode, severity;

    LogLevel(int priority, int severity) {
        code = level = value = levelValue = logLevel = levelCode = primaryCode = logPriority = this.priority = priority;
        altCode = secondaryLevel = alternateLevel = secondaryCode = this.severity = severity;
    }

    /** Whether a level, as a log priority or as a severity code, is the error level. */
    public static boolean isError(int level) {
        return level == ERROR.code || level == ERROR.altCode;
    }

    /** Whether a log priority is above the error level (Log.ASSERT). */
    public static boolean isUrgent(int priority) {
        return priority == android.util.Log.ASSERT;
    }
}
