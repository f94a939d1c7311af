/*
 * Turns a throwable into one ReportLogger entry; log builds the text and the exception, and the
 * other two entry points pass straight through to it.
 */
package logging;

import app.qos.ReportLogger;

/**
 * Logs an exception through {@link ReportLogger}: the message is the given text followed by the
 * exception's message. Every name below does the same.
 */
public class ErrorLogger {
    public static void log(Throwable e, StringBuilder message, int level, String tag, Throwable cause) {
        // append changes the caller's builder in place, and a null message appends "null". A cause
        // that is not an Exception is wrapped in a new Exception, so an Error or a null cause
        // still yields one.
        ReportLogger.log(level, tag, message.append(e.getMessage()).toString(),
                cause instanceof Exception ? (Exception) cause : new Exception(cause));
    }

    public static void logException(Throwable e, StringBuilder message, int level, String tag, Throwable cause) {
        log(e, message, level, tag, cause);
    }

    public static void report(Throwable e, StringBuilder message, int level, String tag, Throwable cause) {
        log(e, message, level, tag, cause);
    }
}
