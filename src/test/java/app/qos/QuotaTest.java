/*
 * Tests the two quota trackers. DataQuota prices a test configuration and counts use per test
 * label, and QuotaTimer counts usage under a preference key against a given limit. Both record use
 * only when asked to, refuse a request that would pass the limit, and start over once their stored
 * start time is a month old. MONTH is that window, 30 days in milliseconds, and backdating a start
 * time by it forces the reset.
 */
package app.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.koin.core.context.DefaultContextExtKt.stopKoin;

import android.app.Application;

import com.tutelatechnologies.sdk.framework.TestType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuotaTest {
    @After
    public void tearDown() {
        stopKoin();
    }

    private static final long MONTH = 2592000000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dataQuotaConsumesRefusesPastItsLimitAndResetsAfterItsWindow() {
        // 50 kB each way costs 1540 * 37 = 56980 bytes per direction.
        TestConfig conf = QosTestConfigTest.config(TestType.CONTINUOUS_TEST, 200000L, "q", null, 1, 20);
        assertTrue(DataQuota.checkAndConsumeQuota(app, conf, true));
        // Both directions are charged: 2 × 56980 = 113960.
        assertEquals(113960L, DataQuota.getCurrentQuota(app, "q"));
        // A second test would reach 227920, over the 200000 limit, so it is refused and nothing is
        // added.
        assertFalse(DataQuota.checkAndConsumeQuota(app, conf, true));
        assertEquals(113960L, DataQuota.getCurrentQuota(app, "q"));

        // Backdating the label's start time by a month makes the next check reset the count, so it
        // records 113960 afresh instead of adding to it.
        PreferenceHelper.savePref(app, "TestSizeQuotaStartTime:q", System.currentTimeMillis() - MONTH);
        assertTrue(DataQuota.checkAndConsumeQuota(app, conf, true));
        assertEquals(113960L, DataQuota.getCurrentQuota(app, "q"));
    }

    @Test
    public void dataQuotaChecksWithoutRecordingForOneConnectionAndSkipsAZeroLimit() {
        TestConfig conf = QosTestConfigTest.config(TestType.CONTINUOUS_TEST_1000_50, 2000000L, "one", null, 1, 20);
        // With false the quota is only checked: the test fits, but nothing is recorded.
        assertTrue(DataQuota.checkAndConsumeQuota(app, conf, false));
        assertEquals(0L, DataQuota.getCurrentQuota(app, "one"));
        TestConfig unlimited = QosTestConfigTest.config(TestType.CONTINUOUS_TEST_1000_50, 0L, "none", null, 1, 20);
        // A limit of 0 means no limit, and such use is not counted.
        assertTrue(DataQuota.checkAndConsumeQuota(app, unlimited, true));
        assertEquals(0L, DataQuota.getCurrentQuota(app, "none"));
        assertEquals(0L, DataQuota.calculateQuotaCost(0));
        // Zero bytes cost nothing, while 1000 costs 5200.
        assertEquals(5200L, DataQuota.calculateQuotaCost(1000));
    }

    @Test
    public void quotaTimerConsumesRefusesPastItsLimitAndResetsAfterItsWindow() {
        assertTrue(QuotaTimer.tryConsumeQuota(app, 600L, true, 1000L, "CurrentMonthlyCellUsage"));
        // false checks without recording; the 400 remaining further down shows that only the 600
        // was counted.
        assertTrue(QuotaTimer.tryConsumeQuota(app, 300L, false, 1000L, "CurrentMonthlyCellUsage"));
        // 600 + 500 = 1100 would pass the 1000 limit, so this is refused and not counted.
        assertFalse(QuotaTimer.tryConsumeQuota(app, 500L, true, 1000L, "CurrentMonthlyCellUsage"));
        assertEquals(400L, QuotaTimer.getRemainingQuota(app, 1000L, "CurrentMonthlyCellUsage"));

        // Without an expired start time nothing is reset.
        assertFalse(QuotaTimer.resetQuotaIfExpired(app, "MonthlyCellQuotaStartTime"));
        PrefsStore.writeStringPref(app, null, "MonthlyCellQuotaStartTime",
                String.valueOf(System.currentTimeMillis() - MONTH));
        // A start time a month old expires, usage goes back to zero and the full 1000 remains.
        assertTrue(QuotaTimer.resetQuotaIfExpired(app, "MonthlyCellQuotaStartTime"));
        assertEquals(1000L, QuotaTimer.getRemainingQuota(app, 1000L, "CurrentMonthlyCellUsage"));
        assertEquals(9240L, QuotaTimer.roundBlockSize(3000L));
    }
}
