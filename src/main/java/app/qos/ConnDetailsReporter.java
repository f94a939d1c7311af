/*
 * Builds one Wi-Fi or cell connection report and sends it as a JSON POST to the configured
 * endpoint. The constructor captures device, SIM, battery and last-known location values. For a
 * valid instance it also records the report time, both in a static field shared by all instances
 * and in preferences. Callers fill the public network fields (bssid and ssid, or mcc, mnc, lac,
 * cid, technology and provider) before run() reads them into the body. A daily check-in flag is
 * added when at least 24 hours have passed since the last successful send that carried it.
 */
package app.qos;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.resources.R$drawable;
import androidx.appcompat.widget.AppCompatHintHelper;

import com.tutelatechnologies.sdk.framework.BatteryState;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import logging.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnDetailsReporter implements Runnable {
    public final boolean wifi;
    public final Context context;

    public String bssid;
    public String ssid;

    public final boolean permitted;

    public String mcc;
    public String mnc;
    public int lac;
    public long cid;
    public final int batteryState;
    public int technology;
    /**
     * Starts as one of the sentinel strings that isEmptyOrDefault treats as unset, so a cell
     * report whose provider was never filled sends "-32768".
     */
    public String provider = "-32768";

    /**
     * The -16384 location defaults remain and are sent as-is when no fix was available at
     * construction time.
     */
    public double latitude = -16384;
    public double longitude = -16384;
    public double horizontalAccuracy = -16384;
    public double verticalAccuracy = -16384;
    public double altitude = -16384;
    public int age = -16384;

    public final String simProvider;
    public final String simMcc;
    public final String simMnc;

    /**
     * Shared across every instance in the process; a value of 0 means "not yet loaded", which
     * getLastReportTime relies on to reload from preferences.
     */
    public static long lastWiFiReportTime;
    public static long lastCellReportTime;

    public String deploymentKey = null;
    public String sdkVersion = null;
    public String appName = null;
    public final String manufacturer;
    public final String model;

    /**
     * Cleared when the deployment key or the stored app id is empty or a sentinel; run() itself
     * does not read it.
     */
    public Boolean isValid = true;

    public ConnDetailsReporter(Context context, boolean wifi, boolean permitted, long reportTime) {
        this.wifi = wifi;
        this.permitted = permitted;

        deploymentKey = PrefsStore.getDeploymentKey(context);
        appName = AppCompatHintHelper.getStoredDeviceId(context);
        sdkVersion = "11.1.9";
        batteryState = DeviceMetrics.getBatteryInfo(context).getInt("BATTERY_STATE", BatteryState.TUDeviceBatteryStateUnknown.getValue());
        simProvider =  PrefsStore.getSessionConfig(context).getSimProvider();
        simMcc = PrefsStore.getSessionConfig(context).simMcc;
        simMnc = PrefsStore.getSessionConfig(context).simMnc;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;

        // An invalid instance leaves both the static and the stored last-report time unchanged.
        if (isEmptyOrDefault(deploymentKey) || isEmptyOrDefault(appName)) {
            isValid = false;
        } else {
            if (wifi) {
                lastWiFiReportTime = reportTime;
                PrefsStore.writeLongPref(context, "sharedPreferencesLastWiFiReportTime", reportTime);
            } else {
                lastCellReportTime = reportTime;
                PrefsStore.writeLongPref(context, "sharedPreferencesLastCellReportTime", reportTime);
            }
        }

        // Location is copied only when the service is connected or holds an earlier fix; age is
        // the number of seconds since that fix.
        if (GoogleLocationService.connected || GoogleLocationService.hasLastLocation()) {
            latitude = GoogleLocationService.roundedLatitude;
            longitude = GoogleLocationService.roundedLongitude;
            horizontalAccuracy = GoogleLocationService.accuracy;
            verticalAccuracy = GoogleLocationService.verticalAccuracy;
            altitude = GoogleLocationService.altitude;
            age = GoogleLocationService.getSecondsSinceLastFix();
        }

        // run() returns at once when this is null.
        this.context = context;
    }

    /**
     * Writes the stored value under destId and returns true only when reporting is permitted, the
     * value depends on location, the config flag is on (false when absent) and a last location
     * exists. Otherwise it returns false, and it deletes the stored value when not permitted, or
     * when a last location exists for a location-dependent value. For example, permitted with the
     * flag off and a fix present deletes it; permitted but not location-dependent leaves it
     * untouched.
     */
    public static boolean putStoredParam(Context context, boolean permitted, boolean dependsOnLocation, String paramId, String destId, JSONObject targetObj) throws JSONException {
        if (permitted && dependsOnLocation &&
                FeatureFlags.toBoolean(ConfigHolder.getConfig().reportStoredParamsFlag, false)
                && GoogleLocationService.hasLastLocation()) {
            String id = null;
            try {
                // A failed read is logged and treated like a missing value, so the method falls
                // through and returns false.
                id = context.getSharedPreferences(PrefsStore.getConfigPrefsName(context), Context.MODE_PRIVATE).getString(paramId, null);
            } catch (Exception e) {
                ErrorLogger.logException(e, android.support.v4.media.LogMessage.of("Get String Parameter failed:"), LogLevel.WARNING.priority, "TUDeviceInfo", e);
            }
            if (id != null) {
                targetObj.put(destId, id);
                return true;
            }
        } else if (!permitted || (GoogleLocationService.hasLastLocation() && dependsOnLocation)) {
            DeviceInfo2.removeDeviceId(context, paramId);
        }

        return false;
    }

    /**
     * Both sentinels used for unset fields count as empty: null, "", "-32768" and "-16384" return
     * true, while "0" returns false.
     */
    public static boolean isEmptyOrDefault(String value) {
        return value == null || value.equals("") || value.equals("-32768") || value.equals("-16384");
    }

    /**
     * The preference is read only while the static field is still 0, so each call repeats the read
     * until a non-zero time is cached.
     */
    public static long getLastReportTime(Context context, boolean wifi) {

        if (!wifi) {
            if (lastCellReportTime == 0) {
                lastCellReportTime = PrefsStore.readLongPref(context, "sharedPreferencesLastCellReportTime");
            }
            return lastCellReportTime;
        }
        if (lastWiFiReportTime == 0) {
            lastWiFiReportTime = PrefsStore.readLongPref(context, "sharedPreferencesLastWiFiReportTime");
        }
        return lastWiFiReportTime;
    }

    /**
     * Reads the stored time on each call and needs strictly more than 86,400,000 ms. From 1,000 to
     * 86,401,000 is not yet due, but one millisecond later it is.
     */
    public final boolean isDailyCheckinDue(long currentTime) {
        long prevTime = PrefsStore.readLongPref(ConfigHolder.context, "sharedPreferencesLastDailyCheckinTime");
        // check if it is 24 hours from the previous daily check in.
        return currentTime - prevTime > 86400000L;
    }

    /**
     * Called only after an HTTP 200 for a report that carried the flag, so a failed send leaves the
     * check-in due for the next report.
     */
    public final void saveDailyCheckinTime(long currentTime) {
        PrefsStore.writeLongPref(ConfigHolder.context, "sharedPreferencesLastDailyCheckinTime", currentTime);
    }

        @Override
    public void run() {
        // No report is sent when checkExpiration returns true.
        if (context == null || DeploymentKeyChecker.checkExpiration(context)) {
            return;
        }

        // Taken before the pause so the body timestamp and any saved check-in time are the same
        // value.
        final long currentTime = System.currentTimeMillis();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        HttpURLConnection urlConnection = null;
        DataOutputStream dos = null;
        try {
            // With a base ending in "/", this yields base +
            // "v3/wifi?os=android&osVersion=…&sdkVersion=11.1.9&apiVersion=34" on API 34.
            // Locale.ENGLISH keeps the %d digits ASCII.
            URL url = new URL(String.format(
                    Locale.ENGLISH,
                    "%s%s%s?os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d",
                    ConfigHolder.getConfig().connDetailsUrl,
                    "v3",
                    wifi ? "/wifi" : "/cell",
                    Build.VERSION.RELEASE,
                    "11.1.9",
                    Build.VERSION.SDK_INT)
            );

            final URLConnection conn = url.openConnection();
            if (conn instanceof HttpsURLConnection) {
                // Passing null key and trust managers to init makes the context use the platform
                // defaults.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, new SecureRandom());
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                ((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
                urlConnection = (HttpsURLConnection) conn;
            } else {
                urlConnection = (HttpURLConnection) conn;
            }

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("Authorization", "YOUR_AUTHORIZATION_KEY");
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);

            // Opening the output stream connects, so every request property above must already be
            // set.
            dos = new DataOutputStream(urlConnection.getOutputStream());

            JSONObject body = new JSONObject();
            body.put("version", "3.5");
            body.put("timestamp", currentTime);
            body.put("deploymentKey", deploymentKey);
            body.put("sdkVersion", sdkVersion);
            body.put("model", model);
            body.put("manufacturer", manufacturer);
            body.put("batteryState", batteryState);
            // The flag is sent only when due. Its time is saved only when a report carrying it
            // succeeds.
            if (isDailyCheckinDue(currentTime)) {
                body.put("dailyCheckIn", true);
            }
            body.put("simProvider", simProvider);
            body.put("simMcc", simMcc);
            body.put("simMnc", simMnc);
            // Add location data
            final JSONObject location = new JSONObject();
            location.put("latitude", latitude);
            location.put("longitude", longitude);
            location.put("horizontalAccuracy", horizontalAccuracy);
            location.put("verticalAccuracy", verticalAccuracy);
            location.put("altitude", altitude);
            location.put("age", age);

            body.put("location", location);

            body.put("userAgent", DeviceInfo2.getUserAgent());

            final JSONObject appConfig = new JSONObject();
            appConfig.put(R$drawable.f("dHV0ZWxh"), appName);

            // The return value is ignored. appConfig gains "stringParam" only when the stored
            // value is written, and the call may delete that value as a side effect.
            putStoredParam(context, permitted, ConfigHolder.getConfig().storedParamsRequireLocation, "app_config0", "stringParam", appConfig);

            body.put("id", appConfig);

            // Only the fields for this report type are sent; the other type's public fields are
            // left out even if set.
            if (wifi) {
                body.put("bssid", bssid);
                body.put("ssid", ssid);
            } else {
                body.put("mcc", mcc);
                body.put("mnc", mnc);
                body.put("lac", lac);
                body.put("cid", cid);
                body.put("technology", technology);
                body.put("provider", provider);
            }

            dos.writeBytes(body.toString());
            dos.flush();
            // This blocks until the server replies, or until the 10 s read timeout ends in an
            // IOException.
            int serverResponseCode = urlConnection.getResponseCode();

            if (serverResponseCode != 200) {
                AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "Unable to report cdr, response code: " + serverResponseCode, null);
            } else {
                if (body.has("dailyCheckIn")) {
                    saveDailyCheckinTime(currentTime);
                }
                urlConnection.getInputStream().close();
            }
        } catch (NoSuchAlgorithmException e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "NoSuchAlgorithmException: " + e.getMessage(), e);
        } catch (KeyManagementException e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "KeyManagementException: " + e.getMessage(), e);
        } catch (JSONException e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "JSONException: " + e.getMessage(), e);
        } catch (ProtocolException e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "ProtocolException: " + e.getMessage(), e);
        } catch (MalformedURLException e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "MalformedURLException: " + e.getMessage(), e);
        } catch (IOException ioe) {
            // Network failures are logged at INFO, while the other failure types use WARNING.
            AppLogger.log(LogLevel.INFO.priority, "TUConnDetailsReporter", "IOException: " + ioe.getMessage(), ioe);
        } catch (OutOfMemoryError e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "Out of memory.: " + e.getMessage(), null);
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", "Unable to report cdr, response code2: " + e.getMessage(), e);
        } finally {
            // Cleanup failures are logged and not rethrown, so run() never throws from here.
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (Exception e) {
                AppLogger.log(LogLevel.WARNING.priority, "TUConnDetailsReporter", e.getMessage(), e);
            }
        }
    }
}
