/*
 * Holds the settings a log export needs: the context, the deployment key, the server URL, three
 * version strings and the log directory. The constructor derives two paths inside that directory,
 * tlog for the log and deviceInfo.json for device details. These File objects are only paths, and
 * nothing is created on disk here.
 */
package app.qos;

import android.content.Context;

import java.io.File;

/**
 * Where the diagnostic logs are kept and where, and under which key, they are uploaded.
 */
public class ExportConfig {
    public final Context context;
    public final String deploymentKey;
    public final String serverUrl;
    public final String sdkVersion;
    public final String dbVersion;
    public final String gpsVersion;
    public final File logDirectory;
    public final File logFile;
    public final File deviceInfoFile;

    public ExportConfig(Context context, String deploymentKey, String serverUrl, String sdkVersion,
                        String dbVersion, String gpsVersion, File logDirectory) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.serverUrl = serverUrl;
        this.sdkVersion = sdkVersion;
        this.dbVersion = dbVersion;
        this.gpsVersion = gpsVersion;
        this.logDirectory = logDirectory;
        this.logFile = new File(logDirectory, "tlog");
        this.deviceInfoFile = new File(logDirectory, "deviceInfo.json");
    }
}
