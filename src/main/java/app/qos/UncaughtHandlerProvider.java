/*
 * Returns the handler CrashReporter gives at the moment of the call; nothing is cached here.
 */
package app.qos;

/** Hands the SDK's threads {@link CrashReporter}'s handler. */
public class UncaughtHandlerProvider {
    public static Thread.UncaughtExceptionHandler get() {
        return CrashReporter.getExceptionHandler();
    }
}
