/*
 * Encodes bytes as Base64 text, decodes URL-safe or standard Base64 header values to UTF-8 text,
 * and hashes a file together with two ids. f first rewrites URL-safe characters through e and then
 * decodes, while c goes the other way for stored bytes. sha256Hex feeds the file's bytes and then
 * both ids into one digest, and prints it as lowercase hex.
 */
package androidx.appcompat.resources;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The text encoding of the configuration protocol: Base64 (standard or URL-safe) over UTF-8.
 */
public class R$drawable {

    /** Encodes stored configuration bytes. */
    public static String c(byte[] data) {
        // NO_WRAP keeps the output on a single line with no inserted line breaks; null in gives
        // null out.
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Turns a URL-safe Base64 header value into standard Base64. */
    public static String e(String value) {
        // Example: a-b_ becomes a+b/; only these two characters change, and any padding stays as
        // given.
        return value.replace('-', '+').replace('_', '/');
    }

    /** Decodes a protocol header value to its text. */
    public static String f(String value) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException, and
        // bytes that are not valid UTF-8 become replacement characters.
        return new String(Base64.decode(e(value), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** The hex SHA-256 of the file's bytes followed by the deployment and device ids. */
    public static String sha256Hex(File file, String deployment, String deviceId) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(Files.readAllBytes(file.toPath()));
        // String.valueOf turns a null id into the text null, so a null id is still hashed instead
        // of throwing.
        digest.update(String.valueOf(deployment).getBytes(StandardCharsets.UTF_8));
        digest.update(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte value : digest.digest()) {
            // The %02x format keeps leading zeros, so byte 0x0a prints as 0a and the result is
            // always 64 characters long.
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }
}
