/*
 * Checks the device readers DeviceInfo2, DeviceMetrics, AppExitInfo and AppVersion against build
 * fields, packages, the battery broadcast, memory, storage, power and exit records whose values
 * Robolectric shadows set. Each test first sets ConfigHolder.context and fresh DefaultValues.
 * tearDown writes fixed values back into DeviceInfo2.rootStatus and AppVersion.appVersion, resets
 * the defaults and stops Koin, so a value one test leaves in these statics does not reach the next
 * test.
 */
package app.qos

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Environment
import android.os.PowerManager
import android.app.usage.UsageStatsManager
import com.tutelatechnologies.sdk.framework.BatteryState
import com.tutelatechnologies.sdk.framework.CheckResult
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.DefaultValues
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.ErrorCode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivityManager.ApplicationExitInfoBuilder
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.ByteArrayInputStream
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DeviceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        ConfigHolder.context = app
        Defaults.values = DefaultValues()
    }

    @After
    fun tearDown() {
        DeviceInfo2.rootStatus = -16384
        AppVersion.appVersion = "-32768"
        Defaults.values = DefaultValues()
        stopKoin()
    }

    private fun storedId() = PrefsStore.getDefaultPref(app, "DeviceID")

    @Test
    fun theDeviceIdIsMadeKeptAndRenewedAfterItsRefreshPeriod() {
        // A generated ID is 16 uppercase hex digits, and a second call within the refresh period
        // returns the same one.
        val id = DeviceInfo2.getDeviceId(app)
        assertTrue(id.matches(Regex("[0-9A-F]{16}")))
        assertEquals(id, DeviceInfo2.getDeviceId(app))
        // Made two days ago: the default period of 1440 minutes has passed.
        PrefsStore.writeStringPref(app, null, "DeviceCreationDate", (System.currentTimeMillis() - 2 * 86_400_000L).toString())
        val renewed = DeviceInfo2.getDeviceId(app)
        assertNotEquals(id, renewed)
        // The renewed ID replaces the old one under DeviceID.
        assertEquals(renewed, storedId())
    }

    @Test
    fun anEmulatorReportsItsMarkerAndDisabledIdsAreNotApplicable() {
        ShadowBuild.setModel("sdk_gphone64_x86_64")
        // An emulator model name yields the marker string instead of a generated ID, and the
        // marker is the value that gets stored.
        assertEquals("ANDROID_EMULATOR", DeviceInfo2.getDeviceId(app))
        assertEquals("ANDROID_EMULATOR", storedId())

        ShadowBuild.setModel("Pixel 8")
        Defaults.values.deviceIdEnabled = false
        // With IDs disabled, the fixed string comes back even on a real model name.
        assertEquals("_NOT_APPLICABLE_", DeviceInfo2.getDeviceId(app))
        // The reset creation date makes the next enabled call issue a new ID.
        assertEquals("0", PrefsStore.getDefaultPref(app, "DeviceCreationDate"))
        Defaults.values.deviceIdEnabled = true
        assertTrue(DeviceInfo2.getDeviceId(app).matches(Regex("[0-9A-F]{16}")))
    }

    @Test
    fun rootStatusCountsBuildTagsSuFilesAndSuperuserPackages() {
        fun status(): Int {
            // Each reading first writes -16384 into rootStatus, so every call reflects the tags
            // and packages set just before it.
            DeviceInfo2.rootStatus = -16384
            return DeviceInfo2.getRootStatus(app)
        }
        assertFalse(DeviceInfo2.hasSuBinaryFile())
        ShadowBuild.setTags("release-keys")
        // Traced values: release-keys with no su file give 1; installing the SuperSU package gives
        // 0; test-keys with that package still installed give 2.
        assertEquals(1, status())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "eu.chainfire.supersu"
            applicationInfo = ApplicationInfo().apply { packageName = "eu.chainfire.supersu" }
        })
        assertEquals(0, status())
        ShadowBuild.setTags("test-keys")
        assertEquals(2, status())
    }

    @Test
    fun osLanguageAndUserAgentStrings() {
        assertEquals("Android_15", DeviceInfo2.getOsVersion())
        val locale = Locale.getDefault()
        try {
            // The legacy code iw is reported as he, while the tag fil yields -32768 for both the
            // language and the country.
            Locale.setDefault(Locale("iw", "IL"))
            assertEquals("he", DeviceInfo2.getLanguage())
            assertEquals("IL", DeviceInfo2.getCountry())
            Locale.setDefault(Locale("fil"))
            assertEquals("-32768", DeviceInfo2.getLanguage())
            assertEquals("-32768", DeviceInfo2.getCountry())
        } finally {
            // The JVM default locale is restored in finally, so later tests in the same JVM see
            // the original locale.
            Locale.setDefault(locale)
        }
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        // The user agent is the http.agent system property, returned unchanged.
        assertEquals("Dalvik/2.1.0 (Linux; U; Android 15)", DeviceInfo2.getUserAgent())
    }

    @Test
    fun batteryInfoComesFromTheStickyBatteryBroadcast() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250))
        // The level is EXTRA_LEVEL divided by EXTRA_SCALE, 45 / 100 = 0.45; the temperature passes
        // through as 250, in the broadcast's tenths of a degree.
        val info = DeviceMetrics.getBatteryInfo(app)
        assertEquals(0.45, info.getDouble("BATTERY_LEVEL"), 1e-6)
        assertEquals(BatteryState.TUDeviceBatteryStateCharging.value, info.getInt("BATTERY_STATE"))
        assertEquals(250, info.getInt("BATTERY_TEMPERATURE"))
    }

    @Test
    fun memoryAndStorageAreReadWithTheTotalsRounded() {
        val am = app.getSystemService(ActivityManager::class.java)!!
        shadowOf(am).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 3_990_000_000L
            availMem = 1_000_000_000L
        })
        val memory = DeviceMetrics.getMemoryInfo(app)
        // Used memory is totalMem minus availMem: 3,990,000,000 - 1,000,000,000 = 2,990,000,000.
        assertEquals(1_000_000_000L, memory.getLong("MEMORY_FREE"))
        assertEquals(2_990_000_000L, memory.getLong("MEMORY_USED"))
        // The total is not the raw 3,990,000,000 bytes but a whole number of minStorageUnit, 38 of
        // them.
        assertEquals(38 * DeviceMetrics.minStorageUnit, memory.getLong("MEMORY_TOTAL"))

        // The data partition is not a folder here, so its space reads as 0 (too little). Primary
        // storage that is not emulated counts: 4096-byte blocks, 1,000,000 in all, 4000 usable.
        val primary = java.nio.file.Files.createTempDirectory("primary").toFile()
        ShadowEnvironment.setIsExternalStorageEmulated(false)
        ShadowEnvironment.setExternalStorageDirectory(primary.toPath())
        ShadowStatFs.registerStats(primary, 1_000_000, 5000, 4000)
        val storage = DeviceMetrics.getStorageInfo(app)
        // Element 0 is the total rounded to units (1,000,000 blocks × 4096 bytes gives 39 units);
        // element 1 is the free space, 4000 usable blocks × 4096 = 16,384,000 bytes.
        assertEquals(39 * DeviceMetrics.minStorageUnit, storage[0])
        assertEquals(4000 * 4096L, storage[1])
        // The check within 10 minutes of the last one is skipped and passes.
        assertFalse(DeviceMetrics.hasEnoughStorage(true, 1_000L))
        // The second call comes at 2,000 ms, 1 s after the call at 1,000 ms, which is well inside
        // 10 minutes.
        assertTrue(DeviceMetrics.hasEnoughStorage(false, 2_000L))
    }

    @Test
    fun powerReadersReportDozeSaverRestrictionsAndStandby() {
        val power = shadowOf(app.getSystemService(PowerManager::class.java))
        // The doze state reads 2 when the device is not idle and 3 in idle mode.
        assertEquals(2, DeviceMetrics.getDozeState(app))
        power.setIsDeviceIdleMode(true)
        assertEquals(3, DeviceMetrics.getDozeState(app))

        // The restriction value goes from 1 with nothing set, to 2 with power saving on, to 4 once
        // background data is also restricted.
        assertEquals(1, DeviceMetrics.getNetworkRestrictions(app))
        power.setIsPowerSaveMode(true)
        assertEquals(2, DeviceMetrics.getNetworkRestrictions(app))
        shadowOf(app.getSystemService(ConnectivityManager::class.java))
            .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
        assertEquals(4, DeviceMetrics.getNetworkRestrictions(app))

        power.setIsInteractive(false)
        // A screen that is not interactive reads as 2.
        assertEquals(2, DeviceMetrics.getUserInteraction(app))
        // Battery optimization reads NO until the package is exempted from it, then YES.
        assertEquals(CheckResult.NO.value, DeviceMetrics.getBatteryOptimizationState(app))
        power.setIgnoringBatteryOptimizations(app.packageName, true)
        assertEquals(CheckResult.YES.value, DeviceMetrics.getBatteryOptimizationState(app))
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
        assertEquals(ErrorCode.RARE.value, DeviceInfo2.getAppStandbyBucket(app))
    }

    @Test
    fun cpuUsageIsTheBusyShareOfProcStat() {
        // Only the range is checked, because the busy share depends on the machine that runs the
        // test.
        val usage = DeviceMetrics.getCpuUsage()
        assertTrue(usage in 0.0..1.0)
    }

    @Test
    fun anExitRecordBecomesJson() {
        val am = app.getSystemService(ActivityManager::class.java)!!
        shadowOf(am).addApplicationExitInfo(ApplicationExitInfoBuilder.newBuilder()
            .setDescription("crashed")
            .setImportance(230)
            .setPackageUid(10001)
            .setProcessName("app.process")
            .setPss(0)
            .setReason(4)
            .setTimestamp(1234L)
            .setTraceInputStream(ByteArrayInputStream("line1\nline2\n".toByteArray()))
            .build())
        // Importance 230 is written as IMPORTANCE_PERCEPTIBLE and reason 4 as REASON_CRASH. A pss
        // of 0 comes out as -16384. The two trace lines are joined with their line breaks dropped.
        val json = JSONObject(AppExitInfo(am.getHistoricalProcessExitReasons(null, 0, 0)[0]).toString())
        assertEquals("crashed", json.getString("description"))
        assertEquals("IMPORTANCE_PERCEPTIBLE", json.getString("importance"))
        assertEquals(-16384L, json.getLong("pss"))
        assertEquals("REASON_CRASH", json.getString("reason"))
        assertEquals("line1line2", json.getString("trace"))
        assertEquals(1234L, json.getLong("timestamp"))
    }

    @Test
    fun theAppVersionIsNameAndCode() {
        // appVersion is reset to the value tearDown writes, so the reader builds the string from
        // the package info set below.
        AppVersion.appVersion = "-32768"
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.5"
            longVersionCode = 7
        }
        // The name and the code are joined as name(code): 2.5 and 7 give 2.5(7).
        assertEquals("2.5(7)", AppVersion.getAppVersion(app))
    }
}
