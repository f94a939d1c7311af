/*
 * Joins with +, so a null argument becomes the text "null".
 */
package strings;

/** Joins two strings. */
public class StringUtils {
    public static String concat(String first, String second) {
        return first + second;
    }
}
