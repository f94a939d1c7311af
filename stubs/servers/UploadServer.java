package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the upload server that receives the QoS SDK's exported databases and diagnostic
 * logs. It listens on 127.0.0.1 and stores every file part of a multipart/form-data POST under its
 * file name in a directory; it answers 200 when it stored a file, 400 otherwise.
 */
public final class UploadServer {
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");
    public final File directory;
    private final HttpServer server;

    public UploadServer(File directory) throws IOException {
        this.directory = directory;
        directory.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            int stored = 0;
            try (InputStream in = exchange.getRequestBody()) {
                // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
                String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
                for (String part : body.split(Pattern.quote(boundary))) {
                    int headerEnd = part.indexOf("\r\n\r\n");
                    Matcher name = FILE_NAME.matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
                    if (name.find()) {
                        String content = part.substring(headerEnd + 4, part.length() - 2);
                        Files.write(new File(directory, new File(name.group(1)).getName()).toPath(),
                                content.getBytes(StandardCharsets.ISO_8859_1));
                        stored++;
                    }
                }
            }
            exchange.sendResponseHeaders(stored > 0 ? 200 : 400, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address the SDK's upload setting is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        server.stop(0);
    }
}
