package com.tutelatechnologies.sdk.framework;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers the QoS SDK shares.
 */
public class FeatureFlags {

    /** Each element of the array is itself an array of numbers. */
    public static ArrayList<Double[]> toDoubleArrayList(JSONArray array) throws JSONException {
        ArrayList<Double[]> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray row = array.getJSONArray(i);
            Double[] values = new Double[row.length()];
            for (int j = 0; j < row.length(); j++) {
                values[j] = row.getDouble(j);
            }
            result.add(values);
        }
        return result;
    }

    public static ArrayList<String> toStringList(JSONArray array) throws JSONException {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /** Whether Wi-Fi details (SSID, frequency, channel, standard, provisioner) are collected. */
    public static volatile boolean collectionEnabled = true;
    /** Whether the Wi-Fi signal and BSSID are read. */
    public static volatile boolean wifiSignalEnabled = true;
    /** Lets the mobile-data readers run without the phone-state permission. */
    public static volatile boolean fallbackPermission;
    /** Whether the running telephony listener also asked for cell-location events. */
    public static volatile boolean cellLocationEnabled;

    public static boolean isWifiType(CarrierType type) {
        return type == CarrierType.WIFI || type == CarrierType.WIFI_ROAMING;
    }

    public static boolean isMobileType(CarrierType type) {
        return type == CarrierType.MOBILE || type == CarrierType.MOBILE_ROAMING;
    }

    /** The fine location permission, or with fine false either location permission. */
    public static boolean hasPermission(android.content.Context context, boolean fine) {
        return granted(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                || !fine && granted(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasPhoneStatePermission(android.content.Context context) {
        return granted(context, android.Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasWifiStatePermission(android.content.Context context) {
        return granted(context, android.Manifest.permission.ACCESS_WIFI_STATE);
    }

    static boolean granted(android.content.Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** The app's target SDK level. */
    public static int getSdkVersion(android.content.Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Start times are kept as epoch milliseconds, as taken. */
    public static long convertTime(long time) {
        return time;
    }

    /** CellInfo.UNAVAILABLE (Integer.MAX_VALUE) becomes -32768. */
    public static int sanitizeInt(int value) {
        return value == Integer.MAX_VALUE ? -32768 : value;
    }

    /** A negative or unavailable id becomes -32768. */
    public static int normalizeId(int id) {
        return id < 0 || id == Integer.MAX_VALUE ? -32768 : id;
    }

    /** CQI table indexes run from 1 to 6; anything else becomes -32768. */
    public static int toCqiTableIndex(int index) {
        return index >= 1 && index <= 6 ? index : -32768;
    }

    public static String addressToString(java.net.InetAddress address) {
        return address.getHostAddress();
    }

    /** "[a,b]": the items' text in a list with no spaces; no items give "[]". */
    public static String listToString(java.util.Collection<?> items) {
        StringBuilder out = new StringBuilder("[");
        for (Object item : items) {
            out.append(out.length() > 1 ? "," : "").append(item);
        }
        return out.append(']').toString();
    }

    public static String bandsToString(int[] values) {
        java.util.List<Integer> list = new java.util.ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return listToString(list);
    }

    /** A null flag gives the default. */
    public static boolean toBoolean(Boolean flag, boolean defaultValue) {
        return flag == null ? defaultValue : flag;
    }
}
