/*
 * Concatenates strings in order with no separator; join is concat of three parts.
 */
package messages;

/** Joins message and preference text. */
public class MessageBuilder {
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        // A null part appends "null", and no parts at all gives an empty string.
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String join(String first, String separator, String second) {
        return concat(first, separator, second);
    }
}
