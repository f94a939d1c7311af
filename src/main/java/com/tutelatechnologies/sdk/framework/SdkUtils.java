/*
 * Static helpers layered on FeatureFlags: bounded random numbers, array printing, writing a temp
 * file in the cache folder, quiet closing, and reading a package's version code across API levels,
 * plus one flag about Wi-Fi delay reporting.
 */
package com.tutelatechnologies.sdk.framework;

import java.util.concurrent.ThreadLocalRandom;

/** More helpers the QoS SDK shares, beside those of {@link FeatureFlags}. */
public class SdkUtils extends FeatureFlags {

    /** A value drawn evenly from min to max, both included; min when the range is empty. */
    public static int randomInRange(int min, int max) {
        // nextInt's upper bound is exclusive, hence max + 1: (5, 7) yields 5, 6 or 7, and (7, 5)
        // returns 7; max must stay below Integer.MAX_VALUE, or max + 1 wraps and nextInt throws.
        return max <= min ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /** Whether Wi-Fi connection delays are reported; otherwise they go out as -16384. */
    public static volatile boolean reportWifiDelays = true;

    public static String arrayToString(Object[] values) {
        // Arrays.asList wraps the array as a fixed-size list for listToString.
        return listToString(java.util.Arrays.asList(values));
    }

    /** Writes data to a new file named with prefix in the cache folder; null when that fails. */
    public static java.io.File writeTempFile(String data, String prefix, android.content.Context context) {
        try {
            // A null suffix makes createTempFile use .tmp, and a prefix shorter than three
            // characters throws, which the catch turns into null.
            java.io.File file = java.io.File.createTempFile(prefix, null, context.getCacheDir());
            java.nio.file.Files.write(file.toPath(), data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /** Closes quietly; null is allowed. */
    public static void closeSafely(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
        }
    }

    /** The package's version code (the long one from API 28). */
    public static long getVersionCode(android.content.Context context, android.content.pm.PackageInfo info) {
        // getLongVersionCode also carries the major version in its high bits, so the two branches
        // can differ for one package.
        return android.os.Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
    }
}
