package com.google.android.libraries.maps.ld;

/** Text helpers. */
public class c_2 {
    /** text less its first head and last tail characters: a("\"home\"", 1, 1) gives "home". */
    public static String a(String text, int head, int tail) {
        return text.substring(head, text.length() - tail);
    }
}
