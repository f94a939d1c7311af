/*
 * Appends the int's decimal text to the prefix, for example "id" and -3 give "id-3".
 */
package text;

public final class Strings {
    /** {@code prefix} followed by {@code value}. */
    public static String concat(String prefix, int value) {
        return prefix + value;
    }
}
