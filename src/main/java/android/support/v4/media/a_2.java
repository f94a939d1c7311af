package android.support.v4.media;

/** Starts log messages. */
public class a_2 {
    public static StringBuilder a(String text) {
        return new StringBuilder(text);
    }
}
