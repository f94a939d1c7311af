/*
 * Picks the three strings a test uses, preferring values from the server nearest the device and
 * otherwise falling back to fields of the TestConfig. The "qtServers" array in the config metadata
 * is parsed through QtServerParser, and the device position comes from GoogleLocationService's
 * rounded latitude and longitude. Fallback is per position, so one missing server field does not
 * discard the others.
 */
package app.qos;

import android.location.Location;

import com.tutelatechnologies.sdk.framework.LogLevel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QoSConfiguration {

    public static boolean enabled = false;

    /**
     * Returns [download, upload, server]; for example, a nearest server with downloadThroughput
     * set but null uploadThroughput gives that download value, testConfig.networkType, and its
     * server field or deviceModel.
     */
    public static String[] selectServers(TestConfig testConfig) {
        String[] servers = new String[3];
        JSONObject jsonObject = testConfig.metadata;
        QtServerParser.QtServer nearestServer = null;
        try {
            ArrayList<QtServerParser.QtServer> qtServers;
            try {
                if (jsonObject.has("qtServers")) {
                    JSONArray array = jsonObject.getJSONArray("qtServers");
                    if (array != null) {
                        qtServers = QtServerParser.parseServers(array);
                    } else {
                        qtServers = null;
                    }
                } else {
                    qtServers = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                qtServers = null;
            }
            // Distance is only computed when the location service is connected or has a previous
            // fix.
            if (qtServers != null && (GoogleLocationService.connected || GoogleLocationService.hasLastLocation())) {
                Location devLoc = new Location("LastDevLoc");
                devLoc.setLatitude(GoogleLocationService.roundedLatitude);
                devLoc.setLongitude(GoogleLocationService.roundedLongitude);
                // -32768 marks a missing coordinate
                if (devLoc.getLatitude() != -32768 && devLoc.getLongitude() != -32768) {
                    // Starting at Double.MAX_VALUE lets the first valid server win; on equal
                    // distances the earlier server in the list is kept.
                    double serverDist = Double.MAX_VALUE;
                    // Pick the server closest to the device
                    for (QtServerParser.QtServer qtServer : qtServers) {
                        if (qtServer.latitude != -32768 && qtServer.longitude != -32768) {
                            Location serverLocation = new Location("Server Loc");
                            serverLocation.setLatitude(qtServer.latitude);
                            serverLocation.setLongitude(qtServer.longitude);
                            // Both points must pass isValidCoordinate, so servers with
                            // out-of-range coordinates are skipped rather than compared.
                            if (GoogleLocationService.isValidCoordinate(serverLocation.getLatitude(), serverLocation.getLongitude())
                                    && GoogleLocationService.isValidCoordinate(devLoc.getLatitude(), devLoc.getLongitude())) {
                                double distance = serverLocation.distanceTo(devLoc);
                                if (distance < serverDist) {
                                    nearestServer = qtServer;
                                    serverDist = distance;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.ERROR.priority, "TTQoSTestConfiguration", "Failure to obtain QTServers for location", e);
        }
        // No server list, no usable location, or no server with valid coordinates all leave
        // nearestServer null and use the three TestConfig fields.
        if (nearestServer == null) {
            servers[0] = testConfig.sessionId;
            servers[1] = testConfig.networkType;
            servers[2] = testConfig.deviceModel;
        } else {
            if (nearestServer.downloadThroughput != null) {
                servers[0] = nearestServer.downloadThroughput;
            } else {
                servers[0] = testConfig.sessionId;
            }
            if (nearestServer.uploadThroughput != null) {
                servers[1] = nearestServer.uploadThroughput;
            } else {
                servers[1] = testConfig.networkType;
            }
            if (nearestServer.server != null) {
                servers[2] = nearestServer.server;
            } else {
                servers[2] = testConfig.deviceModel;
            }
        }
        return servers;
    }
}
