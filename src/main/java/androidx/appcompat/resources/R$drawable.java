package androidx.appcompat.resources;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The text encoding of the configuration protocol: Base64 (standard or URL-safe) over UTF-8.
 */
public class R$drawable {

    /** Encodes stored configuration bytes. */
    public static String c(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Turns a URL-safe Base64 header value into standard Base64. */
    public static String e(String value) {
        return value.replace('-', '+').replace('_', '/');
    }

    /** Decodes a protocol header value to its text. */
    public static String f(String value) {
        return new String(Base64.decode(e(value), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
