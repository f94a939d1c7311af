/*
 * Builds a multipart/form-data body by hand and posts it with HttpURLConnection. uploadFile opens
 * the connection and lets configureConnection set the method, timeouts and content type. It then
 * writes the file part, the deployment field and the closing boundary, in that order.
 * Try-with-resources closes the file stream, and finally disconnects the connection on every path.
 */
package app.qos;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files as multipart/form-data POSTs, parts separated by the boundary "*****".
 */
public final class FileUploader {
    private static final String BOUNDARY = "*****";

    /**
     * Sends file to url with the deployment key as a form field; true when the server answered
     * 200. isLog names the file part "logs", otherwise "database".
     */
    public static boolean uploadFile(Context context, String deploymentKey, String url, File file, boolean isLog) {
        HttpURLConnection connection = null;
        // The file is opened first, so a missing file fails before any connection is made and ends
        // in the catch as false.
        try (FileInputStream in = new FileInputStream(file)) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // This must run before getOutputStream, because request settings cannot change once
            // the connection is connected.
            configureConnection(connection);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeFilePart(out, in, isLog ? "logs" : "database", file.getName(), file);
            writeFormField(out, "deployment", deploymentKey);
            // The closing delimiter adds -- after the boundary; without it the server cannot tell
            // that the body has ended.
            out.writeBytes("--" + BOUNDARY + "--\r\n");
            out.flush();
            // getResponseCode completes the request and waits for the reply; any code other than
            // 200, redirects included, gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log2.warning("TNAT_FileUploader", "Upload of " + file.getName() + " failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void configureConnection(HttpURLConnection connection) throws IOException {
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        // Allows 30 seconds for connecting and 30 seconds for each read of the reply.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
    }

    /** Writes the part named name holding what in reads from file, under fileName. */
    public static void writeFilePart(DataOutputStream out, FileInputStream in, String name, String fileName, File file)
            throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        // The headers end with a blank line, and the file's bytes follow right after it.
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n\r\n");
        // transferTo copies whatever remains of in, so in must be at its start; the file argument
        // itself is not read here.
        in.transferTo(out);
        // The CRLF after the data puts the next boundary on a line of its own.
        out.writeBytes("\r\n");
    }

    public static void writeFormField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        // value is written as given, so a null value writes the text null.
        out.writeBytes(value + "\r\n");
    }
}
