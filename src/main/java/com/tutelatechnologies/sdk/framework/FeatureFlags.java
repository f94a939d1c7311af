/*
 * Collects static helpers shared across the SDK: JSON list conversion, permission checks, turning
 * unavailable values into -32768, compact list text, and file work for exports. Exports go through
 * markExported, which writes files/TEMPZIP.zip while a preference flag marks the write as in
 * progress. isPendingArchive reads that flag, appendToZip and zipDirectory build archives, and
 * deleteFiles clears them. A few volatile flags here switch Wi-Fi and telephony reading on or off
 * across threads.
 */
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
        // Rows may differ in length. Example: [[1,2],[3]] gives two arrays, {1.0, 2.0} and {3.0}.
        // An element that is not an array, or a row item that is not a number, makes getJSONArray
        // or getDouble throw JSONException, and nothing is returned.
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
        // Keeps the array's order and duplicates; an empty array gives an empty list.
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
        // Roaming Wi-Fi counts as Wi-Fi; a null type gives false.
        return type == CarrierType.WIFI || type == CarrierType.WIFI_ROAMING;
    }

    public static boolean isMobileType(CarrierType type) {
        // Roaming mobile counts as mobile; a null type gives false, and no type passes both this
        // and isWifiType.
        return type == CarrierType.MOBILE || type == CarrierType.MOBILE_ROAMING;
    }

    /** The fine location permission, or with fine false either location permission. */
    public static boolean hasPermission(android.content.Context context, boolean fine) {
        // With fine true, coarse alone is not enough. With fine false, fine is still checked
        // first, so coarse is asked about only when fine is missing.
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
        // A null context counts as no permission rather than throwing.
        return context != null && context.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** The app's target SDK level. */
    public static int getSdkVersion(android.content.Context context) {
        // The target level the app declares, not the API level of the device it runs on.
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Start times are kept as epoch milliseconds, as taken. */
    public static long convertTime(long time) {
        // Returns its argument unchanged.
        return time;
    }

    /** CellInfo.UNAVAILABLE (Integer.MAX_VALUE) becomes -32768. */
    public static int sanitizeInt(int value) {
        // Example: 2147483647 gives -32768; every other value, negatives included, passes through.
        return value == Integer.MAX_VALUE ? -32768 : value;
    }

    /** A negative or unavailable id becomes -32768. */
    public static int normalizeId(int id) {
        // Examples: -1 and 2147483647 give -32768, while 0 is kept as a valid id.
        return id < 0 || id == Integer.MAX_VALUE ? -32768 : id;
    }

    /** CQI table indexes run from 1 to 6; anything else becomes -32768. */
    public static int toCqiTableIndex(int index) {
        // Examples: 0 and 7 give -32768, while 3 is kept.
        return index >= 1 && index <= 6 ? index : -32768;
    }

    public static String addressToString(java.net.InetAddress address) {
        // Gives the address as literal text, with no host name lookup.
        return address.getHostAddress();
    }

    /** "[a,b]": the items' text in a list with no spaces; no items give "[]". */
    public static String listToString(java.util.Collection<?> items) {
        // The comma goes in only once the builder holds more than the opening bracket, so the
        // first item has none. Example: items 1 and 2 give "[1,2]", and a null item is written as
        // "null".
        StringBuilder out = new StringBuilder("[");
        for (Object item : items) {
            out.append(out.length() > 1 ? "," : "").append(item);
        }
        return out.append(']').toString();
    }

    /** "[1,2,3]": the values in a JSON list with no spaces. */
    public static String formatLongArray(long[] values) {
        // Example: {5, -1} gives "[5,-1]", and an empty array gives "[]".
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            out.append(i > 0 ? "," : "").append(values[i]);
        }
        return out.append(']').toString();
    }

    public static String bandsToString(int[] values) {
        // Boxes the ints so that listToString can format them: {3, 7} gives "[3,7]".
        java.util.List<Integer> list = new java.util.ArrayList<>();
        for (int value : values) {
            list.add(value);
        }
        return listToString(list);
    }

    /** A null flag gives the default. */
    public static boolean toBoolean(Boolean flag, boolean defaultValue) {
        // Unboxes only a non-null flag, so a null never raises NullPointerException here.
        return flag == null ? defaultValue : flag;
    }

    /** Deletes the file at path, if one is given; true when nothing is left there. */
    public static boolean deleteTempFiles(android.content.Context context, String path) {
        java.io.File file = path == null ? null : new java.io.File(path);
        // A null path or a missing file counts as success; otherwise the result is what
        // File.delete reports.
        return file == null || !file.exists() || file.delete();
    }

    /** Deletes the export's zips in the files directory and the file at path, if given. */
    public static boolean deleteFiles(android.content.Context context, String path) {
        boolean deleted = deleteTempFiles(context, path);
        // Every file ending in ".zip" is removed, TEMPZIP.zip among them, not only the zips this
        // pass made.
        java.io.File[] zips = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".zip"));
        // A null listing, as when the directory cannot be read, counts as no zips.
        for (java.io.File zip : zips == null ? new java.io.File[0] : zips) {
            // &= keeps deleting after a failure, so one zip that cannot be deleted makes the
            // result false without stopping the rest.
            deleted &= zip.delete();
        }
        return deleted;
    }

    /** An archive whose writing never finished, as markExported leaves it. */
    public static boolean isPendingArchive(android.content.Context context, java.io.File zip) {
        // Both must hold: the file exists and the in-progress flag is still set, as happens when a
        // write stopped before markExported's finally block ran.
        return zip.exists() && app.qos.PrefsStore2.getBooleanPref(context, app.qos.PrefsStore2.ARCHIVING_IN_PROGRESS);
    }

    /**
     * Archives the database named transport into files/TEMPZIP.zip as one entry
     * "transport_time.sqlite"; a failure leaves no archive.
     */
    public static void markExported(android.content.Context context, String transport, long time) {
        // The name is fixed, so each call overwrites the previous archive.
        java.io.File zip = new java.io.File(context.getFilesDir(), ExportFiles.TEMP_ZIP);
        // The flag is set before any byte is written, so an interrupted write can still be found
        // through isPendingArchive.
        app.qos.PrefsStore2.setArchivingInProgress(context, true);
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // Example: transport "db" and time 5000 give the entry "db_5000.sqlite".
            out.putNextEntry(new java.util.zip.ZipEntry(transport + "_" + time + ".sqlite"));
            // A missing database file raises an IOException, which lands in the catch below.
            java.nio.file.Files.copy(context.getDatabasePath(transport).toPath(), out);
            out.closeEntry();
        } catch (java.io.IOException e) {
            app.qos.Log2.warning("TUExportDB", "Database not archived: " + e.getMessage());
            // Removes the partial archive, so a failed export leaves no zip behind.
            zip.delete();
        } finally {
            // Runs after success and after an IOException alike; only an exit that skips finally
            // leaves the flag set.
            app.qos.PrefsStore2.setArchivingInProgress(context, false);
        }
    }

    public static boolean renameFile(java.io.File from, java.io.File to) {
        // Reports failure as false instead of throwing.
        return from.renameTo(to);
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        // A null argument does nothing, and an IOException from close is dropped; other exceptions
        // still propagate.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (java.io.IOException ignored) {
        }
    }

    /** Feature bits of the configuration in force; none is defined yet. */
    public static int flags;

    /** Zips the files of dir (zips left out) into zip, each under its name. */
    public static void zipDirectory(java.io.File dir, java.io.File zip) throws java.io.IOException {
        // Only regular files are taken, so subdirectories are left out and zips already in dir are
        // not packed into the new one.
        java.io.File[] files = dir.listFiles(f -> f.isFile() && !f.getName().endsWith(".zip"));
        // Each file is stored under its bare name at the archive's top level; with no files to
        // read, the result is an empty archive.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            for (java.io.File file : files == null ? new java.io.File[0] : files) {
                out.putNextEntry(new java.util.zip.ZipEntry(file.getName()));
                java.nio.file.Files.copy(file.toPath(), out);
            }
        }
    }

    /** Adds file, when there is one, to zip under its name, dated time (its own date when 0). */
    public static void appendToZip(java.io.File zip, java.io.File file, long time) throws java.io.IOException {
        // A null or missing file leaves the zip untouched.
        if (file == null || !file.exists()) {
            return;
        }
        // A zip cannot be extended in place, so the old entries and the new one are written into a
        // sibling ".tmp" file, which then replaces zip.
        java.io.File copy = new java.io.File(zip.getPath() + ".tmp");
        try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip));
             java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(copy))) {
            for (java.util.zip.ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each copied entry is recreated from its name alone, so only its name and content
                // carry over.
                out.putNextEntry(new java.util.zip.ZipEntry(entry.getName()));
                in.transferTo(out);
            }
            java.util.zip.ZipEntry added = new java.util.zip.ZipEntry(file.getName());
            // Example: time 0 with a file last modified at 5000 ms dates the entry 5000.
            added.setTime(time != 0 ? time : file.lastModified());
            out.putNextEntry(added);
            java.nio.file.Files.copy(file.toPath(), out);
        }
        // Runs only after the try block has closed both streams, so zip is replaced by a complete
        // copy.
        java.nio.file.Files.move(copy.toPath(), zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** The start (UTC) of the day holding millis. */
    public static long truncateToDay(long millis) {
        // floorMod keeps the result on or before millis, negative inputs included. Example:
        // 90000000 gives 86400000, and -1 gives -86400000.
        return millis - Math.floorMod(millis, 86400000L);
    }

    public static String formatIntArray(int[] values) {
        // Widens each int to long and reuses formatLongArray: {1, 2} gives "[1,2]".
        return formatLongArray(java.util.Arrays.stream(values).asLongStream().toArray());
    }

    /** Either location permission. */
    public static boolean hasLocationPermission(android.content.Context context) {
        return hasPermission(context, false);
    }

    /** Whether log lines carry the details of their checks. */
    public static boolean isDetailedLoggingEnabled(android.content.Context context) {
        return app.qos.ConfigFlags.debugEnabled;
    }

    /** Location is blocked without a location permission or while location is off on the device. */
    public static boolean isBlocked(android.content.Context context) {
        // The permission is checked first, so the location service is never queried without it.
        if (!hasLocationPermission(context)) {
            return true;
        }
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        // A missing LocationManager counts as blocked.
        return manager == null || !manager.isLocationEnabled();
    }

    /** A configuration flag; null gives the default. */
    public static boolean isEnabled(Boolean flag, boolean defaultValue) {
        return toBoolean(flag, defaultValue);
    }
}
