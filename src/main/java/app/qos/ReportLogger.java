/*
 * Routes log messages and exceptions to Log2 and ExceptionReporter, and keeps a name-keyed
 * registry of TelemetryLogger instances. Messages are written only while a listener is set.
 */
package app.qos;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.tutelatechnologies.sdk.framework.LogLevel;

import messages.ExceptionReporter;
import messages.StringBuilders;

public class ReportLogger {
    public static Listener listener = null;
    public static final Map<String, TelemetryLogger> loggers = new HashMap<String, TelemetryLogger>();
    public static ExportConfig sink = null;

    public static void reportException(String tag, Exception ex, String msg) {
        // DeadSystemException is recognised by its class name and logged as a warning with its
        // stack trace; every other exception is reported at error level.
        if (!ex.getClass().toString().contains("DeadSystemException")) {
            int level = LogLevel.ERROR.priority;
            ExceptionReporter.report(ex, StringBuilders.of("Exception thrown: ", msg), level, tag, ex);
        } else {
            log(LogLevel.WARNING.priority, tag,
                    StringBuilders.of("DeadSystemException thrown: ", msg).append(Arrays.toString(ex.getStackTrace())).toString(),
                    ex);
        }
    }

    public static TelemetryLogger getLogger(String name) {
        // Null or empty names return null without a lookup; names that are not registered also
        // give null.
        if (name == null || name.isEmpty()) {
            return null;
        }

        return loggers.get(name);
    }

    public static void log(int level, String tag, String message, Exception exception) {
        Listener current = listener;
        if (current != null) {
            // The listener must be a DefaultListener, or this cast throws ClassCastException.
            Objects.requireNonNull((DefaultListener) current);
            Log2.log(level, tag, message, exception);
        }
    }

    public interface Listener {}
}
