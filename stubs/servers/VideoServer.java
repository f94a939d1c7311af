// Stand-in for the video test's servers: the video page host and the remote URL resolver service.
// It listens over HTTPS on 127.0.0.1 with a certificate made when it starts, serves the pages it
// is given on GET, and answers a resolver upload (POST, multipart) with the first media URL in the
// uploaded page, keeping each upload's fields.
package servers;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class VideoServer implements Closeable {
    private static final Pattern MEDIA_URL =
            Pattern.compile("https://[^\\s\"'<>\\\\]+\\.(?:mp4|m3u8|mpd)(?:\\?[^\\s\"'<>\\\\]*)?");
    private static final Pattern FIELD_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    /** The pages served on GET, by path. */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    /** Each resolver upload's form fields by name; "payload" holds the uploaded file. */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    /** Trusts this server's certificate (and serves it). */
    public final SSLContext sslContext;
    private final HttpsServer server;

    public VideoServer() throws Exception {
        char[] password = UUID.randomUUID().toString().toCharArray();
        KeyStore keys = makeKeyStore(password);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", exchange -> {
            int status = 404;
            String answer = "";
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> fields = parseMultipart(readAll(exchange.getRequestBody()));
                uploads.add(fields);
                Matcher url = MEDIA_URL.matcher(fields.getOrDefault("payload", ""));
                if (url.find()) {
                    status = 200;
                    answer = "{\"url\":" + JSONObject.quote(url.group()) + "}";
                }
            } else {
                String page = pages.get(exchange.getRequestURI().getPath());
                if (page != null) {
                    status = 200;
                    answer = page;
                }
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** An https URL of this server for path. */
    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** A key pair and a self-signed certificate for 127.0.0.1, made with the JDK's keytool. */
    private static KeyStore makeKeyStore(char[] password) throws Exception {
        File dir = Files.createTempDirectory("video-server").toFile();
        File file = new File(dir, "server.p12");
        String pass = new String(password);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-validity", "1", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + output);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        file.delete();
        dir.delete();
        return store;
    }

    /** The parts of a multipart/form-data body, whose first line names the boundary. */
    private static Map<String, String> parseMultipart(byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || lineEnd < 0) {
            return fields;
        }
        String delimiter = "\r\n" + text.substring(0, lineEnd);
        for (String part : ("\r\n" + text).split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = FIELD_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (name.find()) {
                byte[] value = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
