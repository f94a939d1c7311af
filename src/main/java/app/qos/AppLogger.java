/*
 * Adds a log overload that takes a Throwable to ReportLogger.
 */
package app.qos;

/**
 * The SDK's logger under the name most of its files use; it is {@link ReportLogger}.
 */
public class AppLogger extends ReportLogger {
    /** Callers that hold a Throwable (a null one included). */
    public static void log(int level, String tag, String message, Throwable t) {
        // Errors and other throwables that are not Exceptions are wrapped in a new Exception, so
        // ReportLogger's Exception-taking log still gets the cause.
        log(level, tag, message, t == null || t instanceof Exception ? (Exception) t : new Exception(t));
    }
}
