/*
 * Returns a new builder already holding first then second, ready for further appends.
 */
package messages;

/** Starts log messages. */
public class StringBuilders {
    public static StringBuilder of(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
