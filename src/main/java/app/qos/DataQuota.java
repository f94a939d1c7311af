/*
 * Gates a test on a per-label data budget stored through PreferenceHelper, pricing the test from
 * the chunk sizes of its test type with calculateQuotaCost. The limit comes from conf.endTime. A
 * window start and a running total are kept per label, and the total resets to zero 30 days after
 * the window began. quotaLock serializes the read-compare-write on the total.
 */
package app.qos;

import android.content.Context;

public class DataQuota {
	public static final Object quotaLock = new Object();

	public static boolean checkAndConsumeQuota(Context context, TestConfig conf, boolean multipleConnection) {
		long quotaLimit = conf.endTime;
		boolean success = true;
		// A zero limit disables the check and stores nothing.
		if (quotaLimit == 0) {
			return success;
		}
		TestSizeSettings testSizes = new TestSizeSettings(conf.testType);
		long upUsage = testSizes.uploadChunk;
		long downUsage = testSizes.downloadChunk;
		long now = System.currentTimeMillis();
		long quotaStart = PreferenceHelper.loadPref(context, "TestSizeQuotaStartTime:" + conf.label, now);
		// With no stored start, loadPref hands back now, so the first check begins the window.
		if (quotaStart == now) {
			PreferenceHelper.savePref(context, "TestSizeQuotaStartTime:" + conf.label, quotaStart);
		}
		if (System.currentTimeMillis() - quotaStart >= 2592000000L) {
			quotaStart = System.currentTimeMillis();
			PreferenceHelper.savePref(context, "TestSizeQuotaStartTime:" + conf.label, quotaStart);
			PreferenceHelper.savePref(context, "TestSizeCurrentQuota:" + conf.label, 0);
		}
		long downQuotaUsage = calculateQuotaCost(downUsage);
		long upQuotaUsage = calculateQuotaCost(upUsage);
		long totalQuota = downQuotaUsage + upQuotaUsage;

		synchronized (quotaLock) {
			long quotaRemaining = quotaLimit - getCurrentQuota(context, conf.label);
			if (quotaRemaining < totalQuota) {
				success = false;
			} else if (multipleConnection) {
				long currentQuota = getCurrentQuota(context, conf.label);
				currentQuota += totalQuota;
				PreferenceHelper.savePref(context, "TestSizeCurrentQuota:" + conf.label, currentQuota);
			}
		}

		return success;
	}

	public static long calculateQuotaCost(long usage) {
		if (usage == 0L) {
			return 0;
		}
		long mtuSize = 1500;
		if (usage <= mtuSize) {
			mtuSize = usage;
		}
		long tcpHeaderSize = 40L;
		// Example: 4000 bytes gives 4000/1500+1 = 3 packets, plus 3 is 6, so the cost is
		// (1500+40)*6 = 9240. For 1000 bytes the packet size becomes 1000, giving 1040*5 = 5200.
		long packetCount = usage / mtuSize + 1;
		long quotaCount = packetCount + 3;
		return (mtuSize + tcpHeaderSize) * quotaCount;
	}

	public static long getCurrentQuota(Context applicationContext, String hashTag) {
		String keyTag = "TestSizeCurrentQuota:" + hashTag;
		return PreferenceHelper.loadPref(applicationContext, keyTag, 0L);
	}
}
