/*
 * Gathers device facts for reporting: a random device identifier with a time-based refresh policy,
 * a cached root-detection status, the app standby bucket, OS version, locale language and country,
 * user agent and selected Build fields. getDeviceId decides whether to return the stored
 * identifier or call generateDeviceId, which writes a new ID and its creation timestamp; that
 * timestamp drives later refresh decisions. getRootStatus combines Build.TAGS, hasSuBinaryFile and
 * hasSuperuserApp once and caches the result in rootStatus. getLanguage and getCountry use
 * isAlphabetic to validate two-letter codes and, like getBuildProperty, return "-32768" on
 * failure.
 */
package app.qos;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.widget.AppCompatHintHelper;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.ErrorCode;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import logging.ErrorLogger;

public class DeviceInfo2 {

    // -16384 means the root check has not been run yet
    public static int rootStatus = -16384;

    /**
     * Deletes the preference whose key is deviceID from the config preferences file; commit writes
     * synchronously, and any exception is only logged as a warning.
     */
    public static void removeDeviceId(Context context, String deviceID) {
        try {
            SharedPreferences.Editor localEditor = context.getSharedPreferences(PrefsStore.getConfigPrefsName(context), Context.MODE_PRIVATE).edit();
            localEditor.remove(deviceID);
            localEditor.commit();
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Removing ID failed."), LogLevel.WARNING.priority, "TUDeviceInfo", e);
        }
    }

    /**
     * Upper-cases the string and requires every byte of its platform-default encoding to lie in
     * 65–90 (A–Z), so "en" passes and "e1" or any multibyte character fails; an empty string
     * returns true.
     */
    public static boolean isAlphabetic(String pString) {
        boolean flag = true;
        for (byte b : pString.toUpperCase().getBytes()) {
            if (b < 65 || b > 90) {
                flag = false;
                continue;
            }
        }
        return flag;
    }

    /**
     * Only four keys are recognised, and "HARDWARE_ID" maps to Build.ID; an unknown key falls out
     * of the switch, and a null key throws inside the try, so both end at the "-32768" failure
     * value.
     */
    public static String getBuildProperty(String key) {
        try {
            switch (key) {
                case "BOARD":
                    return Build.BOARD;
                case "BRAND":
                    return Build.BRAND;
                case "HARDWARE_ID":
                    return Build.ID;
                case "HOST":
                    return Build.HOST;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error getting device detail " + key + " "), LogLevel.WARNING.priority, "TUDeviceInfo", e);
        }
        return "-32768";
    }

    public static String getDeviceId(Context context) {
        boolean isEmu;
        String deviceDetail = Build.MODEL.toUpperCase();
        // Emulators are recognised by substrings of the upper-cased model or by the manufacturer
        // name, and always get the fixed ID "ANDROID_EMULATOR".
        if (deviceDetail.contains("ANDROID SDK BUILT") || deviceDetail.contains("SDK_GPHONE") || deviceDetail.contains("ANDYWIN") || deviceDetail.contains("EMULATOR") || Build.MANUFACTURER.equals("Genymotion")) {
            isEmu = true;
        } else {
            isEmu = false;
        }
        if (isEmu) {
            // Writes only when the stored value differs, so repeated calls do not rewrite
            // preferences.
            if (!"ANDROID_EMULATOR".equals(AppCompatHintHelper.getStoredDeviceId(context))) {
                AppCompatHintHelper.storeDeviceId(context, "ANDROID_EMULATOR");
            }
            return "ANDROID_EMULATOR";
        } else if (!ConfigHolder.getInstance().deviceIdEnabled) {
            if (!"_NOT_APPLICABLE_".equals(AppCompatHintHelper.getStoredDeviceId(context))) {
                try {
                    PrefsStore.writeStringPref(context, null, "DeviceCreationDate", String.valueOf(0L));
                } catch (Exception e) {
                }
                AppCompatHintHelper.storeDeviceId(context, "_NOT_APPLICABLE_");
            }
            return "_NOT_APPLICABLE_";
        } else {
            long creationDate = 0;
            try {
                // A missing or unparsable creation date leaves creationDate at 0, which forces
                // generation.
                String creatTS = PrefsStore.getDefaultPref(context, "DeviceCreationDate");
                if (creatTS != null) {
                    creationDate = Long.parseLong(creatTS);
                }
            } catch (Exception e2) {
            }
            // The refresh frequency is in minutes; for example 60 becomes 3,600,000 ms, and 0
            // means the stored ID never expires.
            long freqMilli = AppCompatHintHelper.getDeviceIdRefreshFrequency(context) * 60L * 1000L;
            if (freqMilli == 0) {
                String storedDeviceID = AppCompatHintHelper.getStoredDeviceId(context);
                // "_NOT_APPLICABLE_" left over from a disabled period is not a real ID, so it is
                // replaced like a missing one.
                if (storedDeviceID == null || "_NOT_APPLICABLE_".equals(storedDeviceID)) {
                    return generateDeviceId(context);
                }
                return storedDeviceID;
            } else if (creationDate == 0) {
                return generateDeviceId(context);
            } else {
                // Periods of a day or more are compared by UTC calendar days, so an ID can refresh
                // at a day boundary even before the exact millisecond period has elapsed.
                if (freqMilli >= 86400000) {
                    long refreshPeriodMinutes = AppCompatHintHelper.getDeviceIdRefreshFrequency(context);
                    long currTS = System.currentTimeMillis();
                    boolean needsRefresh = false;
                    if (creationDate <= currTS) {
                        Date current = new Date(currTS);
                        Date creationDateT = new Date(creationDate);
                        // Refresh period rounded to whole days (half a day or more rounds up)
                        long daysBetweenRefreshes = refreshPeriodMinutes / 1440;
                        // Example: 2200 minutes gives 1 whole day with remainder 760, which is at
                        // least 720, so 2 days (172,800,000 ms) are required between refreshes.
                        if ((refreshPeriodMinutes % 1440 != 0) && ((refreshPeriodMinutes % 1440) >= 720)) {
                            daysBetweenRefreshes++;
                        }
                        long millisBetweenUpdates = daysBetweenRefreshes * 1440 * 60 * 1000;
                        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        simpleFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        SimpleDateFormat parseFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                        parseFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long creationDay = 0;
                        long currentDay = 0;
                        boolean parsed = true;
                        try {
                            // Start of the UTC day of creation and of today
                            creationDay = parseFormatter.parse(simpleFormatter.format(creationDateT)).getTime();
                            currentDay = parseFormatter.parse(simpleFormatter.format(current)).getTime();
                        } catch (Exception e3) {
                            ErrorLogger.logException(e3, new StringBuilder("Parsing UTC date string failed. "), LogLevel.WARNING.severity, "TUUtilityFunctions", e3);
                            parsed = false;
                        }
                        if (parsed) {
                            // Today's UTC day before the creation day means the clock moved
                            // backwards; it is only logged, and the checks below still run.
                            if (currentDay < creationDay) {
                                ReportLogger.log(LogLevel.WARNING.severity, "TUUtilityFunctions", "creationTS:" + creationDate + "/" + creationDay + " currentTS:" + currTS + "/" + currentDay + " diff[minutes]: " + ((currentDay - creationDay) / 60000), null);
                            } else if (millisBetweenUpdates <= currentDay - creationDay) {
                                needsRefresh = true;
                            }
                        }
                    }
                    if (needsRefresh) {
                        return generateDeviceId(context);
                    }
                }
                // Independent of the day-based test, an ID older than the exact period is always
                // replaced.
                if (creationDate + freqMilli < System.currentTimeMillis()) {
                    return generateDeviceId(context);
                }
                // A creation timestamp in the future cannot be trusted for expiry, so a new ID is
                // generated.
                if (creationDate > System.currentTimeMillis()) {
                    return generateDeviceId(context);
                }
                String storedDeviceID2 = AppCompatHintHelper.getStoredDeviceId(context);
                if (storedDeviceID2 == null) {
                    return generateDeviceId(context);
                }
                return storedDeviceID2;
            }
        }
    }

    /**
     * BigInteger(64, ...) yields a non-negative value below 2^64, so "%016X" always produces
     * exactly 16 upper-case hex digits, zero-padded. The creation time is saved before the ID so
     * getDeviceId can time its refresh; a failed timestamp write is ignored and the ID is still
     * stored.
     */
    public static String generateDeviceId(Context context) {
        SecureRandom secureRandom = new SecureRandom();
        String device_id = String.format("%016X", new BigInteger(64, secureRandom));
        long currentTime = System.currentTimeMillis();
        try {
            PrefsStore.writeStringPref(context, null, "DeviceCreationDate", String.valueOf(currentTime));
        } catch (Exception e) {
        }
        AppCompatHintHelper.storeDeviceId(context, device_id);
        return device_id;
    }

    // 0: one sign of root found, 1: none found, 2: several found
    public static int getRootStatus(Context context) {
        int foundSignCount;
        // The checks run only while rootStatus still holds the not-yet-run value; later calls
        // return the cached result.
        if (rootStatus == -16384) {
            try {
                // Build tags other than "release-keys" count as the first sign of root.
                foundSignCount = 0 + (!Build.TAGS.toLowerCase().equals("release-keys") ? 1 : 0);
                if (hasSuBinaryFile()) {
                    foundSignCount++;
                }
                // If two signs are already found the package lookup is skipped by short-circuit.
                // Example: test-keys plus an su binary gives 2, then 3, so status 2; only a
                // superuser app gives 1, so status 0; nothing found gives status 1.
                if (foundSignCount > 1 || hasSuperuserApp(context)) {
                    foundSignCount++;
                }
                if (foundSignCount == 1) {
                    rootStatus = 0;
                } else if (foundSignCount > 1) {
                    rootStatus = 2;
                } else {
                    rootStatus = 1;
                }
            } catch (Exception e) {
                ReportLogger.log(LogLevel.ERROR.priority, "TUDeviceInfo", "Rooted Device check threw exception", e);
                // Any exception during the checks caches status 0, so the check is not retried.
                rootStatus = 0;
            }
        }
        return rootStatus;
    }

    public static boolean hasSuperuserApp(Context context) {
        // getPackageInfo throws NameNotFoundException for an uninstalled package, so a normal
        // return marks the package as present and the loop stops at the first hit.
        ArrayList<String> packageNames = new ArrayList<>(Arrays.asList("eu.chainfire.supersu", "com.noshufou.android.su", "com.jmz.soft.twrpmanager", "cyanogenmod.platform", "com.cyanogenmod.lockclock", "com.cyanogenmod1.rom", "com.ramdroid.appquarantine", "com.thirdparty.superuser", "com.koushikdutta.superuser", "com.koushikdutta.rommanager", "com.zachspong.temprootremovejb", "com.kingoapp.apk", "com.mgyun.shua.su", "com.bitcubate.android.su", "superuser"));
        try {
            PackageManager packageManager = context.getPackageManager();
            Iterator<String> it = packageNames.iterator();
            while (it.hasNext()) {
                String packageName = it.next();
                boolean found = false;
                try {
                    packageManager.getPackageInfo(packageName, 0);
                    found = true;
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (found) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // A failure outside the per-package lookup, such as obtaining the PackageManager, is
            // logged and reported as no superuser app.
            ReportLogger.log(LogLevel.WARNING.priority, "TUDeviceInfo", "Getting pckgs from PM failed.", e);
            return false;
        }
    }

    public static int getAppStandbyBucket(Context context) {
        // App standby buckets exist only from Android P (API 28), so older versions or a null
        // context report NOT_PERFORMED rather than ERROR.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return ErrorCode.NOT_PERFORMED.getValue();
        }
        try {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (mUsageStatsManager == null) {
                return ErrorCode.ERROR.getValue();
            }
            int standbyBucket = mUsageStatsManager.getAppStandbyBucket();
            // Any other value maps to UNKNOWN.
            switch (standbyBucket) {
                case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                    return ErrorCode.ACTIVE.getValue();
                case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                    return ErrorCode.WORKING_SET.getValue();
                case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                    return ErrorCode.FREQUENT.getValue();
                case UsageStatsManager.STANDBY_BUCKET_RARE:
                    return ErrorCode.RARE.getValue();
                case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                    return ErrorCode.RESTRICTED.getValue();
                default:
                    return ErrorCode.UNKNOWN.getValue();
            }
        } catch (Exception e) {
            Logger.log(DeviceInfo2.class.getSimpleName(), "Error retrieving App standby bucket");
            return ErrorCode.ERROR.getValue();
        }
    }

    public static String getOsVersion() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        String languageVal = Locale.getDefault().getLanguage();
        // Older Locale versions report legacy codes iw, in and ji; they are mapped to he, id and
        // yi before validation.
        if (languageVal.equalsIgnoreCase("IW")) {
            languageVal = "he";
        } else if (languageVal.equalsIgnoreCase("IN")) {
            languageVal = "id";
        } else if (languageVal.equalsIgnoreCase("JI")) {
            languageVal = "yi";
        }
        // Only exactly two ASCII letters are accepted; anything else, including an empty language,
        // returns "-32768".
        if (languageVal.getBytes().length != 2 || !isAlphabetic(languageVal)) {
            return "-32768";
        }
        return languageVal;
    }

    public static String getCountry() {
        String strVal = Locale.getDefault().getCountry();
        // An empty country, as in a language-only locale, has zero bytes and so returns "-32768".
        if (strVal.getBytes().length != 2 || !isAlphabetic(strVal)) {
            return "-32768";
        }
        return strVal;
    }

    public static String getUserAgent() {
        // System.getProperty returns null when "http.agent" is not set.
        return System.getProperty("http.agent");
    }

    public static boolean hasSuBinaryFile() {
        String[] fileLocations = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/su", "/system/xbin/mu", "/system/usr/we-need-root/su-backup", "/system/bin/.ext/.su"};
        // Returns true at the first path in the fixed list that exists on the filesystem.
        for (String path : fileLocations) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
