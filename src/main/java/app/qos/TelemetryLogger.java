/*
 * Base for log sinks: subclasses implement write along with the flush, reset, start and stop
 * hooks.
 */
package app.qos;

import android.util.Log;

public abstract class TelemetryLogger {
    public abstract void write(int level, String tag, String message, String stackTrace);

    public abstract void onFlush();

    public abstract void resetLogs(boolean checkDevice, boolean keepZips);

    public abstract void onStart();

    public abstract void onStop();

    /**
     * Turns the throwable into stack trace text, or an empty string when it is null, before
     * calling write.
     */
    public final void logWithThrowable(int level, String tag, String message, Throwable error) {
        if (error == null) {
            write(level, tag, message, "");
        } else {
            write(level, tag, message, Log.getStackTraceString(error));
        }
    }
}
