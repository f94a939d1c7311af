package text;

public final class Strings {
    /** {@code prefix} followed by {@code value}, built in a buffer of {@code capacity} chars. */
    public static String concat(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }
}
