package app.qos;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.resources.R$drawable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import com.tutelatechnologies.sdk.framework.ResolverError;
import com.tutelatechnologies.sdk.framework.SdkUtils;
import com.tutelatechnologies.sdk.framework.LogLevel;

/**
 * This is the abstract parent class for all media session URL resolvers.
 */
public abstract class MediaUrlResolver2 {

    public static final String DEFAULT_USER_AGENT = DeviceInfo2.getUserAgent();

    /**
     * Stores the last error generated while resolving the media session URL.
     */
    public ResolverError lastError = ResolverError.READ_EXCEPTION;

    public final String videoLink;
    public final String userAgent; // User agent
    public final String pattern; // Pattern
    public String cookie; // Cookie
    public final ArrayList<String[]> decoderValues;

    /**
     * The task's decoder list is held by reference, not copied, and must not be null, since its
     * size is read without a check.
     */
    public MediaUrlResolver2(String parseUrl, TestTask task) {
        this.videoLink = parseUrl;
        this.userAgent = task.userAgent;
        this.decoderValues = task.pairs;
        this.pattern = task.pattern;
        this.cookie = task.cookie;
    }

    /**
     * Resolves the URL for Media Session Manifest.
     *
     * @param context     Application context
     * @param serviceBase is the server path defined by our service, where the manifest is extracted.
     * @param service     name of the service.
     * @param serviceId   video id under experiment.
     * @param fileName    source file name.
     * @param deployment  deployment id received by the test.
     * @return URL of the manifest file to be used for media session experiments.
     */
    public String resolveRemotely(Context context, String serviceBase, String service, String serviceId, String fileName, String deployment) {
        // This is set before any work, so every null return below leaves this error in place.
        lastError = ResolverError.UNABLE_TO_EXTRACT_URL;

        File file = null;
        FileInputStream fileInputStream = null;
        HttpsURLConnection connection = null;
        DataOutputStream dataOutputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        if (fileName == null) {
            fileName = "";
        }

        try {
            file = SdkUtils.writeTempFile(fileName, "_temp_", context);
            if (file == null)
                return null;

            fileInputStream = new FileInputStream(file);

            String apiName = "v1";
            String osName = "android";
            String osVersion = Build.VERSION.RELEASE;

            String serviceResolverUrl =
                    String.format(Locale.ENGLISH, "%s%s/%s/%s?os=%s&osVersion=%s&sdkVersion=%s", serviceBase, apiName, service, serviceId, osName, osVersion, "11.1.9");
            connection = (HttpsURLConnection) new URL(serviceResolverUrl).openConnection();
            FileUploader.configureConnection(connection);
            dataOutputStream = new DataOutputStream(connection.getOutputStream());

            FileUploader.writeFilePart(dataOutputStream, fileInputStream, "payload", "payload", file);

            // Required params
            FileUploader.writeFormField(dataOutputStream, "deployment", deployment);
            FileUploader.writeFormField(dataOutputStream, "deviceid", "_NOT_APPLICABLE_");
            FileUploader.writeFormField(dataOutputStream, "hash", R$drawable.sha256Hex(file, deployment, "_NOT_APPLICABLE_"));

            // Optional params
            FileUploader.writeFormField(dataOutputStream, "videoTestLink", videoLink);
            if (userAgent != null) // User agent where the attempt was made.
                FileUploader.writeFormField(dataOutputStream, "videoTestUserAgent", userAgent);
            if (pattern != null) // Pattern that was used by test for resolving link locally
                FileUploader.writeFormField(dataOutputStream, "videoTestPattern", pattern);

            // Send the list of decoder value pairs.
            if (decoderValues.size() > 0) {
                // With pairs {"a","b"} and {"c","d"} this builds "[[a,b],[c,d],", and the final
                // comma is then swapped for "]". It runs only when the list is non-empty, so
                // lastIndexOf always finds a comma. Each entry needs at least two elements.
                StringBuilder urlDecoderValues = new StringBuilder("[");
                for (String[] entry : decoderValues) {
                    urlDecoderValues.append("[").append(entry[0]).append(",").append(entry[1]).append("],");
                }
                int lastIndex = urlDecoderValues.lastIndexOf(",");
                urlDecoderValues.replace(lastIndex, lastIndex + 1, "]");
                FileUploader.writeFormField(dataOutputStream, "videoURLDecoderValues", urlDecoderValues.toString());
            }

            // Send last saved coordinates with the request.
            FileUploader.writeFormField(dataOutputStream, "latitude", String.valueOf(GoogleLocationService.roundedLatitude));
            FileUploader.writeFormField(dataOutputStream, "longitude", String.valueOf(GoogleLocationService.roundedLongitude));

            // Upload Request data.
            dataOutputStream.writeBytes("--*****--\r\n");

            // Resolve the connection
            if (connection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream responseStream = connection.getInputStream();
                inputStreamReader = new InputStreamReader(responseStream, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    builder.append(line);
                }
                String payload = builder.toString();
                // The substring test skips JSON parsing for bodies that cannot hold the key. A
                // non-JSON body containing "url" throws and is logged by the generic catch.
                if (payload.contains("url")) {
                    JSONObject obj = new JSONObject(payload);
                    if (obj.has("url")) {
                        return obj.getString("url");
                    }
                }
            }

        } catch (IOException ex) {
            AppLogger.log(LogLevel.DEBUG.priority, "TUMediaURLResolver", "IO Ex thrown while resolving link remotely1.", ex);
        } catch (Exception ex) {
            AppLogger.log(LogLevel.ERROR.priority, "TUMediaURLResolver", "Ex thrown while resolving link remotely2.", ex);
        } finally {
            try {
                // Closing the BufferedReader also closes the reader it wraps, so only one of the
                // two is closed.
                if (bufferedReader != null){
                    bufferedReader.close();
                } else if(inputStreamReader != null){
                    inputStreamReader.close();
                }
            } catch (Exception e) {
            }

            SdkUtils.closeSafely(fileInputStream);
            SdkUtils.closeSafely(dataOutputStream);
            try {
                if (connection != null) {
                    SdkUtils.closeSafely(connection.getErrorStream());
                    connection.disconnect();
                }
            } catch (Exception e) {
            }

            try {
                // This runs on every path, including after a successful return, so the temporary
                // file never outlives the call.
                if(file != null && file.exists()){
                    file.delete();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Parses the streamed response object stored in buffered reader as string.
     */
    public final String readPayload(HttpsURLConnection connection) {
        String payload = null;
        BufferedReader reader = null;
        try {
            StringBuffer dataBuffer = new StringBuffer();

            // Read from connection.
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = null;
            // readLine strips line breaks, so lines are joined with no separator.
            while ((line = reader.readLine()) != null) {
                dataBuffer.append(line);
            }
            payload = dataBuffer.toString();
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUMediaURLResolver", "Ex while retrieving payload for media.", e);
            payload = null;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                AppLogger.log(LogLevel.WARNING.priority, "TUMediaURLResolver", "Ex while closing inputStream.", e);
            }
        }

        // Check if response is good.
        if (payload == null || payload.length() < 100) {
            payload = null;
        }
        return payload;
    }

    /**
     * Decodes the URL for further processing of its data.
     *
     * @param urlBeforeDecoding is the URL that needs to be decoded
     * @return decoded URL
     */
    public String decodeUrl(String urlBeforeDecoding) {
        String urlAfterDecoding = null;
        try {
            // "+" decodes to a space. Null input or a malformed % escape throws, which is caught
            // here and yields null.
            urlAfterDecoding = URLDecoder.decode(urlBeforeDecoding, "UTF-8");
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.severity, "TUMediaURLResolver", "Ex while decoding URL", e);
        }
        return urlAfterDecoding;
    }

    /**
     * Checks if the passed URL is a valid URL or not.
     *
     * @param url that needs to be checked.
     * @return true if URL is valid and false if not valid.
     */
    public Boolean isValidUrl(String url) {
        try {
            // This only checks the syntax and the known protocol; no connection is opened. Null
            // input gives false.
            URL checkUrl = new URL(url);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Applies the decoder value replacements, or unescapes encoded ampersands when there are none.
     *
     * @param data on which replacements needs to be done.
     * @return formatted data.
     */
    public String applyDecoderValues(String data) {
        if (decoderValues.size() > 0) {
            for (String[] replacePair : decoderValues) {
                // Pairs are applied in list order, each on the previous result, so an earlier
                // replacement can create text that a later pair matches. The replacement is
                // literal, not a regex.
                data = data.replace(replacePair[0], replacePair[1]);
            }
        } else {
            // This replaces the six-character escape text backslash-u0026, not an actual ampersand
            // character.
            data = data.replace("\\u0026", "&");
        }
        return data;
    }

    /**
     * Extracts the field specified by pattern.
     *
     * @param data    from which value needs to be extracted.
     * @param pattern that needs to be executed.
     * @return value found after applying value or null value otherwise.
     */
    public String extractGroup(String data, String pattern) {
        if (data == null) {
            return null;
        }

        String extractedValue = null;
        try {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(data);
            // Only the first match is used. The pattern needs at least one capturing group.
            // Otherwise group(1) throws and null is returned, as it is for an invalid regex or an
            // unmatched group.
            while (m.find()) {
                extractedValue = m.group(1);
                break;
            }
        } catch (Exception ex) {
        }
        return extractedValue;
    }

    /**
     * Fetches the payload of the connection.
     *
     * @return payload of the connection
     */
    public String fetchPayload() {
        HttpsURLConnection connection = null;
        try {
            connection = createConnection();
            if (connection == null) {
                return null;
            }
            return readPayload(connection);
        } catch (Exception e) {
            AppLogger.log(LogLevel.ERROR.priority, "TUMediaURLResolver", "Ex thrown while retrieving video payload.", e);
        }
        finally {
            try {
                // The connection is disconnected even after readPayload has returned its value.
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Creates a connection to stream data.
     */
    public HttpsURLConnection createConnection() {
        HttpsURLConnection conn = null;

        try {
            // DEFAULT_USER_AGENT is computed once when the class loads.
            String userAgent = this.userAgent == null ? DEFAULT_USER_AGENT : this.userAgent;
            URL url = new URL(videoLink);

            // A non-https link fails this cast. The exception is caught below and the method
            // returns null.
            conn = (HttpsURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", userAgent);

            if (cookie != null) {
                Random random = new Random();
                int randomNumber = random.nextInt(1000);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                Date date = new Date();

                // The pattern matches the literal text \date\ and replaces it with the day as
                // yyyyMMdd. \rand\ becomes a number from 0 to 999. Both replacements are digits
                // only, so no regex group references can arise.
                String cookies = cookie.replaceAll("\\\\date\\\\", dateFormat.format(date));
                cookies = cookies.replaceAll("\\\\rand\\\\", String.valueOf(randomNumber));

                // The cookie field is overwritten, so the placeholders are consumed on the first
                // call. Later connections reuse those same values.
                cookie = cookies;
                conn.setRequestProperty("Cookie", cookies);
            }
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.severity, "TUMediaURLResolver", "Ex thrown while constructing connection - Video.", e);
            conn = null;
        }
        return conn;
    }

}
