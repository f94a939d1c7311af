/*
 * Collects device health readings for reporting: storage, memory, CPU load, battery, doze, network
 * restrictions and user interaction. Each is a static method that catches its own failures and
 * returns a sentinel code or a partial result instead of throwing. Storage figures come from
 * StatFs on the data directory, on the primary external directory and on extra mount points read
 * from /proc/mounts; they are summed, then rounded by roundToStorageUnit. Two static flags keep
 * state between calls: lastStorageCheck throttles hasEnoughStorage, and procStatAvailable turns
 * getCpuUsage off once /proc/stat is found missing.
 */
package app.qos;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import com.tutelatechnologies.sdk.framework.BatteryState;
import com.tutelatechnologies.sdk.framework.CheckResult;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeviceMetrics {

    /**
     * Tag passed to every AppLogger call in this class.
     */
    private static final String MODULE_DESC = "TUDeviceMetrics";

    /**
     * Sentinel stored when a reading failed; roundToStorageUnit passes it through unchanged so it
     * stays recognisable.
     */
    private static final int ERROR_VALUE = -32768;
    /**
     * Sentinel for a value that was never measured; roundToStorageUnit also leaves it unrounded.
     */
    private static final int DEFAULT_VALUE = -16384;

    /**
     * Step that totals are rounded to; its byte size follows from SizeConstants.MB.
     */
    public static final Long minStorageUnit = SizeConstants.MB * 100L;

    /**
     * Ten minutes: hasEnoughStorage re-reads free space at most this often unless told it is the
     * first call.
     */
    private static final long STORAGE_CHECK_INTERVAL_MS = 10 * 60 * 1000L;
    /**
     * Free bytes on the data partition below which hasEnoughStorage reports false.
     */
    private static final int MIN_STORAGE_REQ_BYTES = 20000000;

    /**
     * Time of the last real storage check, in the same clock as the curTime passed in; zero means
     * no check has run yet in this process.
     */
    public static long lastStorageCheck = 0L;

    /**
     * Cleared for the rest of the process once opening /proc/stat throws FileNotFoundException, so
     * later getCpuUsage calls skip the file.
     */
    public static boolean procStatAvailable = true;

    /**
     * Between checks this returns true without touching the disk. A real check runs on the first
     * call, when no check has run, or once curTime passes lastStorageCheck plus ten minutes.
     */
    public static boolean hasEnoughStorage(boolean isFirst, long curTime) {

        if (isFirst ||
                lastStorageCheck == 0L ||
                (curTime > (lastStorageCheck + STORAGE_CHECK_INTERVAL_MS))) {

            // Stamped before reading, so a read that throws still postpones the next attempt by
            // the full interval.
            lastStorageCheck = curTime;

            // Stays -1 only if the read throws, and then the method returns true; a data path that
            // is not a directory gives 0, which is below the minimum and returns false.
            long dataAvailable = -1;


            try {
                dataAvailable = getAvailableStorageBytes(
                        Environment.getDataDirectory().toString());
            } catch (Exception ex) {
                AppLogger.log(
                        LogLevel.WARNING.priority, MODULE_DESC,
                        "Cannot validate sufficient data storage space: " + ex,
                        ex
                );
            }

            if (dataAvailable != -1 && dataAvailable < MIN_STORAGE_REQ_BYTES) {
                AppLogger.log(
                        LogLevel.WARNING.priority, MODULE_DESC,
                        "Low data storage space to safely run SDK: " + dataAvailable + ", Req:" + MIN_STORAGE_REQ_BYTES,
                        null
                );
                return false;
            }

        }

        return true;

    }


    /**
     * Returns block count times block size for a directory, or 0 when the path is missing or not a
     * directory; StatFs errors reach the caller.
     */
    public static long getTotalStorageBytes(String path) {
        long currSize = 0;
        File pathObj = new File(path);
        if (pathObj.isDirectory()) {
            StatFs statfs = new StatFs(path);
            currSize += statfs.getBlockCountLong() * statfs.getBlockSizeLong();
        }

        return currSize;
    }

    /**
     * Like getTotalStorageBytes but counts blocks available to the app, again 0 for a path that is
     * not a directory.
     */
    public static long getAvailableStorageBytes(String _path){
        long curSize = 0;
        File path = new File(_path);

        if(path.isDirectory()) {
            StatFs statfs = new StatFs(_path);
            curSize += statfs.getAvailableBlocksLong() * statfs.getBlockSizeLong();
        }

        return curSize;
    }


    /**
     * Rounds to the nearest multiple of minStorageUnit, halves going up: with a unit of 100, 249
     * gives (249 + 50) / 100 = 2, so 200, while 250 gives 300. Zero and both sentinels come back
     * unchanged.
     */
    public static long roundToStorageUnit(long bytes){
        if(bytes == 0) return bytes;
        if(bytes == ERROR_VALUE || bytes == DEFAULT_VALUE) {
            return bytes;
        }
        // Any exception in the arithmetic falls back to returning the input unrounded.
        try {
            return ((bytes + (minStorageUnit / 2)) / minStorageUnit) * minStorageUnit;
        }
        catch(Exception ex){
            // fall back to the unrounded value
        }

        return bytes;
    }


    /**
     * Reads ActivityManager memory info into a Bundle under MEMORY_FREE, MEMORY_USED and
     * MEMORY_TOTAL. All three stay ERROR_VALUE when the service is absent or the call throws.
     */
    public static Bundle getMemoryInfo(Context context) {
        long memFree = ERROR_VALUE;
        long memUsed = ERROR_VALUE;
        long memTotal = ERROR_VALUE;

        try {
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if(am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);

                memTotal = info.totalMem;
                memFree = info.availMem;

                // Used memory is derived as total minus available, not reported by the platform.
                memUsed = memTotal - memFree;

            }
        }
        catch(Exception ex){
            AppLogger.log(
                    LogLevel.WARNING.priority, MODULE_DESC,
                    "getDeviceMemory failed: " + ex,
                    ex
            );
        }

        // Only the total is rounded; the free and used figures keep byte precision, so used plus
        // free may not equal the stored total.
        memTotal = roundToStorageUnit(memTotal);
        Bundle memBundle = new Bundle();
        memBundle.putLong("MEMORY_FREE", memFree);
        memBundle.putLong("MEMORY_USED", memUsed);
        memBundle.putLong("MEMORY_TOTAL", memTotal);
        return memBundle;
    }


    /**
     * Returns {total, available} bytes summed over internal data, a non-emulated primary external
     * volume and each extra /storage mount. Only the total is rounded, and a sum of zero becomes
     * ERROR_VALUE.
     */
    public static long[] getStorageInfo(Context context){
        long storageAvailable, storageTotal;
        storageTotal = storageAvailable = 0L;

        long dataTotal = 0L, dataAvailable = 0L;
        long primarySdKStorageTotal = 0L, primarySdKStorageAvailable = 0L;
        long secondarySdKStorageTotal = 0L, secondarySdKStorageAvailable = 0L;

        try {
            dataTotal = getTotalStorageBytes(Environment.getDataDirectory().toString());
            dataAvailable = getAvailableStorageBytes(Environment.getDataDirectory().toString());
        }
        catch(Exception ex){
            AppLogger.log(
                    LogLevel.WARNING.priority, MODULE_DESC,
                    "Internal data storage not accessible: " + ex,
                    ex
            );
        }

        // Decide once whether external storage may be inspected
        if(!PermissionUtils.externalStorageEnabled) {
            // Sets the shared flag when neither checkPermissions call succeeds, or when
            // hasPermission reports either storage permission; once the flag is true, later calls
            // skip this whole block.
            if(!PermissionUtils.checkPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                    && !PermissionUtils.checkPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                PermissionUtils.externalStorageEnabled = true;
            }
            else if(PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                    || PermissionUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                PermissionUtils.externalStorageEnabled = true;
            }
        }
        if(PermissionUtils.externalStorageEnabled) {
            List<String> sdKCardPaths = null;

            try {
                // An IOException here leaves sdKCardPaths null, so only the primary volume is
                // counted.
                sdKCardPaths = getExternalStoragePaths();
            } catch (Exception ex) {
                AppLogger.log(
                        LogLevel.WARNING.priority, MODULE_DESC,
                        "Accessing proc/mounts failed: " + ex,
                        ex
                );
            }


            try {
                // An emulated primary volume is skipped, as its space is the data partition
                // already counted above; before Lollipop emulation is detected by the path text.
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!Environment.isExternalStorageEmulated()) {
                        primarySdKStorageTotal = getTotalStorageBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                        primarySdKStorageAvailable = getAvailableStorageBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                }
                else{
                    if (!Environment.getExternalStorageDirectory().getAbsoluteFile().toString()
                            .contains("emulated")) {
                        primarySdKStorageTotal = getTotalStorageBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                        primarySdKStorageAvailable = getAvailableStorageBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                AppLogger.log(
                        LogLevel.WARNING.priority, MODULE_DESC,
                        "Getting primary storage size failed: " + ex,
                        ex
                );
            }

            if(sdKCardPaths != null && sdKCardPaths.size() != 0) {
                // Each mount is read on its own, so one unreadable path drops only its share and
                // the loop goes on.
                for(String sdpath : sdKCardPaths){
                    try {
                        secondarySdKStorageTotal += getTotalStorageBytes(sdpath);
                        secondarySdKStorageAvailable += getAvailableStorageBytes(sdpath);
                    }
                    catch(Exception ex){
                        AppLogger.log(
                                LogLevel.WARNING.priority, MODULE_DESC,
                                "External SD card path not accessible: " + ex,
                                ex
                        );
                    }
                }
            }
        }

        storageTotal = dataTotal + primarySdKStorageTotal + secondarySdKStorageTotal;
        storageAvailable = dataAvailable + primarySdKStorageAvailable + secondarySdKStorageAvailable;

        // Zero here means nothing could be read, so it is reported as an error rather than as an
        // empty disk.
        if(storageAvailable == 0L){
            storageAvailable = ERROR_VALUE;
        }
        if(storageTotal == 0L){
            storageTotal = ERROR_VALUE;
        }
        storageTotal = roundToStorageUnit(storageTotal);

        return new long[]{storageTotal, storageAvailable};
    }


    /**
     * Codes: 1 when the API level is 22 or lower, 2 when not in device idle mode, 3 when idle, and
     * 0 when PowerManager is missing or the call throws.
     */
    public static int getDozeState(Context context) {
        int dozeState = 0;

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if(powerManager != null){
                    dozeState = powerManager.isDeviceIdleMode() ? 3 : 2;
                }
            } catch (Exception e) {
                AppLogger.log(LogLevel.ERROR.priority, MODULE_DESC, "Ex in getDozeState method", e);
            }
        }
        else{
            dozeState = 1;
        }
        return dozeState;
    }


    /**
     * Codes: 1 for no restriction, 2 for battery saver, 3 when the active network is metered and
     * background data is restricted (API above M), 4 for both, and 0 on an exception or, from
     * Lollipop on, when PowerManager is missing. Before Lollipop the power check is skipped and
     * the base is 1.
     */
    public static int getNetworkRestrictions(Context context) {
        int networkRestrictions = 0;

        try {
            int restrictions = 1;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if(powerManager != null){
                    if(powerManager.isPowerSaveMode()){
                        restrictions = 2;
                    }
                }
                else{
                    restrictions = 0;
                }
            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectivityManager != null) {
                    if (connectivityManager.isActiveNetworkMetered() &&
                            connectivityManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED) {
                        // Returns at once, skipping the assignment below; with a missing
                        // PowerManager (base 0) this still gives 3.
                        return restrictions == 2 ? 4 : 3;
                    }
                }
            }

            networkRestrictions = restrictions;
        } catch (Exception ex) {
            AppLogger.log(LogLevel.ERROR.priority, MODULE_DESC, "Ex in getNetworkRestrictions method", ex);
        }

        return networkRestrictions;
    }



    /**
     * Codes: 1 interactive, 2 not interactive, 3 interactive but the app is marked inactive by
     * UsageStatsManager, 4 not interactive and inactive, and 0 when PowerManager is missing or a
     * call throws.
     */
    public static int getUserInteraction(Context context) {
        int userInteraction = 0;

        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // isInteractive is used above KitKat; older levels fall back to isScreenOn.
                boolean interactive = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? powerManager.isInteractive() : powerManager.isScreenOn();
                userInteraction = interactive ? 1 : 2;
            }

            // The inactive check only runs on API 23 and up, and only adjusts codes 1 and 2, so a
            // 0 stays 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (usageStatsManager != null) {
                    if (userInteraction == 1) {
                        if (usageStatsManager.isAppInactive(context.getPackageName())) {
                            userInteraction = 3;
                        }
                    } else if (userInteraction == 2) {
                        if (usageStatsManager.isAppInactive(context.getPackageName())) {
                            userInteraction = 4;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(LogLevel.ERROR.priority, MODULE_DESC, "Ex in getUserInteraction method", e);
        }

        return userInteraction;
    }

    /**
     * Reads the sticky battery broadcast into BATTERY_LEVEL, BATTERY_TEMPERATURE and
     * BATTERY_STATE. A null intent yields an empty Bundle, and an exception part way keeps
     * whatever keys were already put.
     */
    public static Bundle getBatteryInfo(Context context) {
        Bundle info = new Bundle();
        try {
            // A null receiver does not register anything; it only returns the last sticky
            // ACTION_BATTERY_CHANGED intent.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if(batteryIntent == null) return info;
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, ERROR_VALUE);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, ERROR_VALUE);
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, ERROR_VALUE);
            int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, ERROR_VALUE);
            // Level as a fraction of scale, for example 45 / 100 gives 0.45.
            info.putDouble("BATTERY_LEVEL", level / (float)scale);
            // Stored raw as the platform reports it, in tenths of a degree Celsius.
            info.putInt("BATTERY_TEMPERATURE", temperature);
            // A missing status is treated as unknown; a status outside the five mapped below is
            // stored as the raw platform value.
            if(status == ERROR_VALUE) status = BatteryManager.BATTERY_STATUS_UNKNOWN;
            if(status == BatteryManager.BATTERY_STATUS_UNKNOWN){
                status = BatteryState.TUDeviceBatteryStateUnknown.getValue();
            }
            else if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                status = BatteryState.TUDeviceBatteryStateCharging.getValue();
            }
            else if(status == BatteryManager.BATTERY_STATUS_DISCHARGING){
                status = BatteryState.TUDeviceBatteryStateDischarging.getValue();
            }
            else if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){
                status = BatteryState.TUDeviceBatteryStateNotCharging.getValue();
            }
            else if(status == BatteryManager.BATTERY_STATUS_FULL){
                status = BatteryState.TUDeviceBatteryStateFull.getValue();
            }

            info.putInt("BATTERY_STATE", status);
        }
        catch(Exception ex){
            AppLogger.log(
                    LogLevel.WARNING.priority, MODULE_DESC,
                    "Err retrieving battery level, status & temperature",
                    ex
            );
        }

        return info;
    }


    /**
     * Returns a CheckResult value: NOT_PERFORMED below API 23, YES when the app is exempt from
     * battery optimizations, NO when not, and ERROR when PowerManager is missing or the call
     * throws.
     */
    public static int getBatteryOptimizationState(Context context) {
        int batteryOptimizationState = 0;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            batteryOptimizationState = CheckResult.NOT_PERFORMED.getValue();
            return batteryOptimizationState;
        }

        try{
            PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if(powerManager != null) {
                batteryOptimizationState = powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) ?
                        CheckResult.YES.getValue() : CheckResult.NO.getValue();
            }
            else{
                batteryOptimizationState = CheckResult.ERROR.getValue();
            }
        }
        catch(Exception e){
            AppLogger.log(LogLevel.ERROR.priority, MODULE_DESC, "Ex in isIgnoringBatteryOptimization method", e);
            batteryOptimizationState = CheckResult.ERROR.getValue();
        }

        return batteryOptimizationState;
    }


    // Samples /proc/stat twice and returns the busy share of CPU time in between
    public static double getCpuUsage(){
        // Returns immediately once the file is known to be missing, avoiding the open attempt and
        // the sleep.
        if(!procStatAvailable) {
            return ERROR_VALUE;
        }
        double cpuUsage = ERROR_VALUE;
        RandomAccessFile procStatFile = null;
        try{
            procStatFile = new RandomAccessFile("/proc/stat", "r");

            // The first line holds the aggregate cpu counters; index 4 is idle and indexes 1, 2,
            // 3, 5, 6 and 7 (user, nice, system, iowait, irq, softirq) are summed as busy time.
            String[] stats1 = procStatFile.readLine().split(" +");
            long idle1 = Long.parseLong(stats1[4]);
            long cpuT1 = Long.parseLong(stats1[1]) +
                    Long.parseLong(stats1[2]) +
                    Long.parseLong(stats1[3]) +
                    Long.parseLong(stats1[5]) +
                    Long.parseLong(stats1[6]) +
                    Long.parseLong(stats1[7]);

            // Blocks the calling thread for 360 ms so the counters advance between the two
            // samples.
            Thread.sleep(360L);

            // Rewinding the same handle rereads the file, which the kernel regenerates with fresh
            // counters.
            procStatFile.seek(0L);
            String input = procStatFile.readLine();
            procStatFile.close();
            // Nulled after closing so the catch block does not close it a second time.
            procStatFile = null;

            String[] stats2 = input.split(" +");
            long idle2 = Long.parseLong(stats2[4]);
            long cpuT2 = Long.parseLong(stats2[1]) +
                    Long.parseLong(stats2[2]) +
                    Long.parseLong(stats2[3]) +
                    Long.parseLong(stats2[5]) +
                    Long.parseLong(stats2[6]) +
                    Long.parseLong(stats2[7]);

            double cpuUsageNum = cpuT2 - cpuT1;
            double cpuUsageDenom = (cpuT2 + idle2) - (cpuT1 + idle1);

            // Busy delta over busy-plus-idle delta: 90 busy and 270 idle ticks give 90 / 360 =
            // 0.25.
            cpuUsage = cpuUsageNum / cpuUsageDenom;

            // A zero denominator (no ticks elapsed) gives NaN or infinity, and out-of-range ratios
            // are also reported as ERROR_VALUE.
            if(cpuUsage < 0 || cpuUsage > 1 || Double.isNaN(cpuUsage) || Double.isInfinite(cpuUsage)){
                cpuUsage = ERROR_VALUE;
            }
            else {
                // Kept to two decimals, half up, so 0.256 becomes 0.26.
                cpuUsage = BigDecimal.valueOf(cpuUsage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        catch (Exception ex){
            // Only a missing file disables later calls; other errors such as parse failures return
            // ERROR_VALUE but let the next call retry.
            if(ex instanceof FileNotFoundException){
                procStatAvailable = false;
            }
            if(procStatFile != null){
                try{
                    procStatFile.close();
                }
                catch(IOException ioex){
                    AppLogger.log(
                            LogLevel.INFO.priority, MODULE_DESC,
                            ioex.getMessage(),
                            ioex
                    );
                }

            }
            AppLogger.log(
                    LogLevel.WARNING.priority, MODULE_DESC,
                    ex.getMessage(),
                    ex
            );
            cpuUsage = ERROR_VALUE;
        }

        return cpuUsage;
    }


    /**
     * Lists distinct mount points under /storage/ from /proc/mounts, leaving out the primary
     * external directory and any path containing emulated or self. A missing mounts file gives an
     * empty list; read errors propagate to the caller.
     */
    public static List<String> getExternalStoragePaths() throws IOException {
        BufferedReader br = null;
        List<String> sdCardPathList = new ArrayList<String>();
        try {
            File mountsFile = new File("/proc/mounts");
            if (!mountsFile.exists()) return sdCardPathList;
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(mountsFile), "UTF-8")
            );
            String line;
            while ((line = br.readLine()) != null) {
                if (line.contains(" /storage/")) {
                    // In a mounts line the second space-separated field is the mount point.
                    String sdpath = line.split(" ")[1];
                    if (sdpath.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) ||
                            sdpath.contains("emulated") || sdpath.contains("self")) continue;

                    // The same mount point can appear on several lines, so duplicates are dropped
                    // to avoid counting a volume twice.
                    if (!sdCardPathList.contains(sdpath)) {
                        sdCardPathList.add(sdpath);
                    }
                }
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (Exception ex) {
                    AppLogger.log(
                            LogLevel.INFO.priority, MODULE_DESC,
                            "Exception while closing BufferedReader.",
                            null
                     );
                }
            }
        }
        return sdCardPathList;
    }

}
