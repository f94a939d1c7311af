package androidx.appcompat.resources;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Helpers merged under a resource class name; this is the app's code. */
public final class R$drawable {
    /** The hex SHA-256 of the file's bytes followed by the deployment and device ids. */
    public static String b(File file, String deployment, String deviceId) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(Files.readAllBytes(file.toPath()));
        digest.update(String.valueOf(deployment).getBytes(StandardCharsets.UTF_8));
        digest.update(String.valueOf(deviceId).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte value : digest.digest()) {
            hex.append(String.format("%02x", value));
        }
        return hex.toString();
    }
}
