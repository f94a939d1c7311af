/*
 * Tracks byte quotas in the default preferences as decimal strings: a period start time for each
 * quota, a running usage count, and size helpers. tryConsumeQuota checks the count and adds to it
 * under one static lock. resetQuotaIfExpired restarts a period and zeroes its counters once 30
 * days have passed.
 */
package app.qos;

import android.content.Context;

public class QuotaTimer {
    public static final Object lock = new Object();

    /**
     * Returns the stored time, or stores and returns the current time when none exists, so the
     * first call starts the period.
     */
    public static long getOrInitTime(Context context, String key) {
        String storedValue = PrefsStore.getDefaultPref(context, key);
        long currentTime = System.currentTimeMillis();
        if (storedValue != null) {
            currentTime = Long.parseLong(storedValue);
        } else {
            PrefsStore.writeStringPref(context, null, key, String.valueOf(currentTime));
        }
        return currentTime;
    }

    public static boolean resetQuotaIfExpired(Context context, String actKey) {
        // 30 days in milliseconds
        boolean expired = 2592000000L <= System.currentTimeMillis() - getOrInitTime(context, actKey);
        // E.g. a start of T checked at T + 2,592,000,000 counts as expired, because the comparison
        // includes equality.
        if (expired) {
            PrefsStore.writeStringPref(context, null, actKey, String.valueOf(System.currentTimeMillis()));
            // Only these two keys get their counters reset; any other key just gets a new start
            // time.
            if ("MonthlyCellQuotaStartTime".equals(actKey)) {
                PrefsStore.writeStringPref(context, null, "CurrentMonthlyCellUsage", "0");
                PrefsStore.writeStringPref(context, null, "w_limit_0", "0");
            } else if ("MonthlyCellQuotaVidStartTime".equals(actKey)) {
                PrefsStore.writeStringPref(context, null, "CurrentMonthlyCellUsageVIDEO", "0");
                PrefsStore.writeStringPref(context, null, "w_limit_1", "0");
            }
        }
        return expired;
    }

    public static long getStoredCount(Context context, String key) {
        String value = PrefsStore.getDefaultPref(context, key);
        if (value == null) {
            PrefsStore.writeStringPref(context, null, key, "0");
            value = "0";
        }
        return Long.parseLong(value);
    }

    public static long roundBlockSize(long size) {
        if (size == 0) return size;
        // E.g. for size 3000, the chunk is 1500 and each chunk counts 1540, times 3000/1500 + 4 =
        // 6, giving 9240; size 100 gives 140 × 5 = 700.
        long chunk = (size <= 1500) ? size : 1500;
        long roundedUp = chunk + 20 + 20;
        return roundedUp * ((size / chunk) + 1 + 3);
    }

    public static boolean tryConsumeQuota(Context context, long bytes, boolean record, long versionId, String quotaKey) {
        synchronized (lock) {
            // versionId acts as the limit, so remaining is the limit minus the stored usage, e.g.
            // 1000 minus 900 allows up to 100 bytes.
            long remaining = getRemainingQuota(context, versionId, quotaKey);
            if (remaining >= bytes) {
                // With record false this only checks; with record true the usage grows by bytes
                // while the same lock is held.
                if (record) {
                    long before = getStoredCount(context, quotaKey);
                    PrefsStore.writeStringPref(context, null, quotaKey, String.valueOf(before + bytes));
                }
                return true;
            }
            return false;
        }
    }

    public static long getRemainingQuota(Context context, long versionId, String key) {
        return versionId - getStoredCount(context, key);
    }

    public static long computeWindowSize(int multiplier, int size) {
        // E.g. multiplier 2 and size 100 give 108 × 2 + 128 × 2 = 472.
        return (size + 8) * multiplier + ((size + 20 + 8) * multiplier);
    }
}
