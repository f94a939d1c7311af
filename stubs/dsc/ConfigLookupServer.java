// Stand-in for the QoS SDK's configuration (DSC) server: answers every lookup on 127.0.0.1 with
// the configuration, status and expiry it was given. It signs with a key pair of its own, which the
// certificate embedded in the SDK does not hold, so the SDK's signature check refuses its answers.
package dsc;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConfigLookupServer implements AutoCloseable {
    public volatile String configJson = "{}";
    public volatile int status = 200;
    /** Expiry of the answer, in seconds since the epoch. */
    public volatile long expirySeconds = System.currentTimeMillis() / 1000 + 3600;
    /** The query string of each lookup received. */
    public final List<String> lookups = new ArrayList<>();

    private final ServerSocket socket;
    private final KeyPair keys;

    public ConfigLookupServer() throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    answer(client);
                } catch (IOException | GeneralSecurityException e) {
                    // A closed socket ends the loop; a broken exchange is dropped.
                }
            }
        }, "ConfigLookupServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** The lookup URL to give the SDK's DSCLookupUrl setting. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/configurations/lookup";
    }

    private void answer(Socket client) throws IOException, GeneralSecurityException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // Request headers are not needed.
        }
        String target = requestLine == null ? "" : requestLine.split(" ")[1];
        String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
        synchronized (lookups) {
            lookups.add(query);
        }
        String token = query.replaceAll("(^|.*&)token=([^&]*).*", "$2");
        byte[] body = configJson.getBytes(StandardCharsets.UTF_8);
        byte[] expiry = String.valueOf(expirySeconds).getBytes(StandardCharsets.UTF_8);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String head = "HTTP/1.1 " + status + " Status\r\n"
                + "Date: " + date.format(new Date()) + "\r\n"
                + "uTimeSecondsSalt: " + Base64.encodeToString(expiry, Base64.NO_WRAP) + "\r\n"
                + "Signature: " + sign(token, expiry, body) + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
    /** SHA256withRSA over token, expiry and body, as hex. */
    private String sign(String token, byte[] expiry, byte[] body) throws GeneralSecurityException, IOException {
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.write(token.getBytes(StandardCharsets.UTF_8));
        signed.write(expiry);
        signed.write(body);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(signed.toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : signature.sign()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
