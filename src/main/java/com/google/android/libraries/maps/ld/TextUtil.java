/*
 * Trims fixed numbers of characters from both ends.
 */
package com.google.android.libraries.maps.ld;

/** Text helpers. */
public class TextUtil {
    /** text less its first head and last tail characters: stripEnds("\"home\"", 1, 1) gives "home". */
    public static String stripEnds(String text, int head, int tail) {
        // If head plus tail exceeds the length, substring throws.
        return text.substring(head, text.length() - tail);
    }
}
