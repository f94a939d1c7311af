/*
 * Wraps the given text in a new mutable builder, so callers can append the rest of a log line.
 */
package android.support.v4.media;

/** Starts log messages. */
public class LogMessage {
    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
