/*
 * Converts a JSON array of server entries into QtServer objects in order. Absent string fields
 * become null and absent coordinates become -32768. Any exception ends the loop and returns the
 * servers parsed so far.
 */
package app.qos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.tutelatechnologies.sdk.framework.LogLevel;

/**
 * QT server parsing
 */
public class QtServerParser {
    public static ArrayList<QtServer> parseServers(JSONArray qtServersJSON) {
        ArrayList<QtServer> qtServerArray = new ArrayList<QtServer>();
        try {
            // A null array throws on length(), which the catch turns into an empty list.
            for (int i = 0; (i < qtServersJSON.length()); i++) {
                // A non-object element makes getJSONObject throw, which drops it and every later
                // entry.
                JSONObject curServerJSON = qtServersJSON.getJSONObject(i);
                if (curServerJSON != null) {
                    QtServer curServer = new QtServer();
                    if (curServerJSON.has("server")) {
                        curServer.server = curServerJSON.getString("server");
                    }
                    else {
                        curServer.server = null;
                    }
                    if (curServerJSON.has("downloadThroughput")) {
                        curServer.downloadThroughput = curServerJSON.getString("downloadThroughput");
                    }
                    else {
                        curServer.downloadThroughput = null;
                    }
                    if (curServerJSON.has("uploadThroughput")) {
                        curServer.uploadThroughput = curServerJSON.getString("uploadThroughput");
                    }
                    else {
                        curServer.uploadThroughput = null;
                    }
                    if (curServerJSON.has("latitude")) {
                        // A non-numeric value makes getDouble throw, ending the parse at this
                        // entry.
                        curServer.latitude = curServerJSON.getDouble("latitude");
                    }
                    else {
                        // -32768 marks a missing coordinate, the same value the constructor sets.
                        curServer.latitude = -32768;
                    }
                    if (curServerJSON.has("longitude")) {
                        curServer.longitude = curServerJSON.getDouble("longitude");
                    }
                    else {
                        curServer.longitude = -32768;
                    }
                    qtServerArray.add(curServer);
                }
            }
        }
        catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TTQoSQT", " JSONException getting QT server array: " + e.getLocalizedMessage(), e);
        }
        return qtServerArray;
    }

    public static class QtServer {
        public String server;
        public String downloadThroughput;
        public String uploadThroughput;
        public double longitude;
        public double latitude;

        /**
         * Both coordinates start at the missing marker, so a server built without JSON still reads
         * as having no location.
         */
        public QtServer() {
            this.longitude = this.latitude = -32768;
        }

        @Override
        public String toString() {
            // Builds JSON-like text with the throughput values unquoted. Example: server "a",
            // download "12.5", upload null gives {"server": "a","downloadThroughput":
            // 12.5,"uploadThroughput": null,"longitude": -32768.0,"latitude": -32768.0}. A null
            // server prints as the quoted text "null".
            String retString = "{";
            retString += "\"server\": \"" + server + "\",";
            retString += "\"downloadThroughput\": " + downloadThroughput + ",";
            retString += "\"uploadThroughput\": " + uploadThroughput + ",";
            retString += "\"longitude\": " + longitude + ",";
            retString += "\"latitude\": " + latitude + "}";
            return retString;
        }
    }
}
