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

    public final int code, level, value, levelValue, logLevel, levelCode, primaryCode, logPriority, priority, Cu;
    public final int altCode, secondaryLevel, alternateLevel, secondaryCode, Cv;

    LogLevel(int priority, int severity) {
        code = level = value = levelValue = logLevel = levelCode = primaryCode = logPriority = this.priority = Cu = priority;
        altCode = secondaryLevel = alternateLevel = secondaryCode = Cv = severity;
    }

    /** Whether an Android log priority is the error level. */
    public static boolean isError(int priority) {
        return priority == ERROR.code;
    }

    /** Whether an Android log priority is above the error level (Log.ASSERT). */
    public static boolean isUrgent(int priority) {
        return priority > ERROR.code;
    }
}
