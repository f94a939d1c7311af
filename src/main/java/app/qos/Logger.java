/*
 * Sends every line at debug priority through Log2, so it also reaches the registered loggers.
 */
package app.qos;

/** Debug lines of the device readers. */
public class Logger {
    public static void log(String tag, String message) {
        Log2.debug(tag, message);
    }
}
