/*
 * Drives the location path end to end under Robolectric. LocationHelper starts a
 * GoogleLocationService, and the shadow LocationManager feeds it locations. The tests read the
 * results from the service's static fields, from the "loc_8" preference and from the log lines the
 * SDK writes. That state is static and shared with other test classes, so setUp and tearDown reset
 * it around every test. Tests that go through the main looper idle it after each simulated
 * location, because updates arrive as posted callbacks. The others call updateLocation directly to
 * test its filters alone.
 */
package app.qos

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.GoogleApiAvailability
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.DefaultValues
import com.tutelatechnologies.sdk.framework.Defaults
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(LocationManager::class.java)

    @Before
    fun setUp() {
        ConfigHolder.context = app
        // A fresh DefaultValues undoes settings that single tests change, such as roundingDigits
        // and locationGate.
        Defaults.values = DefaultValues()
        // The permission is granted by default so the service registers for updates; the
        // permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The location classes keep their state in static fields: start each test as a fresh process would.
        ConfigHolder.locationService = null
        LocationHelper.receiverRegistered = false
        GoogleLocationService.lastBroadcastElapsed = 0L
        GoogleLocationService.fallbackTriggered = false
        GoogleLocationService.lastSuspiciousLocation = null
        clearFix()
    }

    /** No fix, as the location service starts; the other test classes share these fields. */
    private fun clearFix() {
        GoogleLocationService.roundedLatitude = -32768.0
        GoogleLocationService.latitude = -32768.0
        GoogleLocationService.roundedLongitude = -32768.0
        GoogleLocationService.longitude = -32768.0
        GoogleLocationService.altitude = -32768.0
        GoogleLocationService.speed = -32768.0
        GoogleLocationService.bearing = -32768.0
        GoogleLocationService.accuracy = -32768.0
        GoogleLocationService.verticalAccuracy = -32768.0
        GoogleLocationService.lastFixElapsedNanos = 0L
        GoogleLocationService.lastFixTimeMillis = 0L
        GoogleLocationService.locationAvailability = 0
    }

    @After
    fun tearDown() {
        LocationHelper.stopLocation()
        ConfigHolder.locationService = null
        // Puts back the version code that the older-Play-services test lowers, and the restriction
        // state, so neither leaks into the next test.
        GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000
        PermissionChecker.restrictionState = 0
        Defaults.values = DefaultValues()
        clearFix()
        stopKoin()
    }

    /**
     * Each location carries the current wall-clock and elapsed-realtime times, so it reads as
     * fresh. The network provider is the default because the first test asserts that the service
     * listens on it.
     */
    private fun fix(lat: Double, lng: Double, provider: String = LocationManager.NETWORK_PROVIDER) = Location(provider).apply {
        latitude = lat
        longitude = lng
        accuracy = 10f
        altitude = 30.0
        time = System.currentTimeMillis()
        elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to 10 s. Each round idles the main looper so posted callbacks run, then
        // sleeps 20 ms so work on other threads can progress. The final assert fails the test if
        // the condition never held.
        val end = System.nanoTime() + 10_000_000_000L
        while (!condition() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * These two counters observe the receiver and the LocationChange dispatch through the SDK's
     * own log output under these tags.
     */
    private fun received() = ShadowLog.getLogsForTag("TNAT_LISTENER_Location").count { it.msg == "new Location Received" }

    private fun dispatched() = ShadowLog.getLogsForTag("TUFallbackManager").count { it.msg.startsWith("Trigger LocationChange") }

    @Test
    fun aFixOnTheLocationManagerReachesTheServiceIsStoredAndItsBroadcastDispatchesLocationChange() {
        LocationHelper.startLocation(false)
        val service = ConfigHolder.locationService
        assertTrue(GoogleLocationService.connected)
        // One listener on the network provider shows the service registered with the
        // LocationManager.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size)

        shadowOf(locationManager).simulateLocation(fix(51.507494, -0.127758))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(51.507494, GoogleLocationService.latitude, 0.0)
        // Rounded to the configured 4 digits; the accuracy grows by the distance the rounding moved the fix.
        assertEquals(51.5075, GoogleLocationService.roundedLatitude, 0.0)
        assertEquals(-0.1278, GoogleLocationService.roundedLongitude, 0.0)
        // The longitude moved 0.000042 degrees, about 2.9 m at this latitude, and the latitude
        // moved 0.000006 degrees, about 0.7 m. Together that is about 3 m, so the accuracy of 10 m
        // becomes about 13 m.
        assertEquals(13.0, GoogleLocationService.accuracy, 0.1)
        // The last stored location is kept as JSON in this preference, with the rounded
        // coordinates.
        val stored = JSONObject(PrefsStore2.getStringPrefWithDefault(app, "loc_8", null))
        assertEquals(51.5075, stored.getDouble("lastKnownLat"), 0.0)

        // The first fix only seeds the broadcast clock; one an interval (900 s) later is broadcast,
        // but in the first 10 s after the start its broadcast dispatches nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900))
        shadowOf(locationManager).simulateLocation(fix(51.51, -0.13))
        waitFor { received() == 1 }
        assertEquals(0, dispatched())
        // A time just past makes the 10 s start window already over, so the next broadcast
        // dispatches.
        LocationHelper.ignoreUntil = System.currentTimeMillis() - 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900))
        shadowOf(locationManager).simulateLocation(fix(51.52, -0.13))
        waitFor { dispatched() == 1 }
        assertEquals(51.52, GoogleLocationService.roundedLatitude, 0.0)

        // Read back as the last known fix.
        GoogleLocationService.roundedLatitude = -32768.0
        // Clearing the field first shows that the value really comes back from the stored
        // preference.
        GoogleLocationService.loadLastKnownLocation()
        assertEquals(51.52, GoogleLocationService.roundedLatitude, 0.0)
        assertEquals(30.0, GoogleLocationService.altitude, 0.0)
        // Loading the stored location sets availability to 3; the background-start and permission
        // tests expect the same.
        assertEquals(3, GoogleLocationService.locationAvailability)

        LocationHelper.stopLocation()
        // Stopping must undo every part of the start: the receiver, the LocationManager listeners
        // and the connected flag.
        assertFalse(BroadcastManager.getInstance(app).receiverFilters.containsKey(LocationHelper.locationReceiver))
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
        assertFalse(GoogleLocationService.connected)
        assertNotNull(service)
    }

    @Test
    fun aMockFixIsNotStoredAndFiveNearFixesAfterItAreDropped() {
        // The service only needs a context here, so its filters can be tested without a
        // LocationManager.
        val service = GoogleLocationService().apply { context = app }
        service.updateLocation(fix(10.0, 10.0).apply { isMock = true })
        assertEquals(-32768.0, GoogleLocationService.latitude, 0.0)
        // 10.001 is about 110 m north of the mock location, so these count as near it and are
        // dropped one by one.
        repeat(5) { service.updateLocation(fix(10.001, 10.0)) }
        assertEquals(-32768.0, GoogleLocationService.latitude, 0.0)
        // The sixth near location is past the drop count and is stored again.
        service.updateLocation(fix(10.001, 10.0))
        assertEquals(10.001, GoogleLocationService.latitude, 0.0)
    }

    @Test
    fun withRoundingOffAFixKeepsItsValuesAndMarksWhatItLacks() {
        // -1 turns rounding off, so the latitude keeps all its digits and the accuracy is not
        // increased.
        Defaults.values.roundingDigits = -1
        GoogleLocationService().apply { context = app }.updateLocation(Location("gps").apply {
            latitude = 1.23456789
            // 200 lies outside the ±180 longitude range, so it is marked -16384 instead of stored.
            // Altitude and speed were never set on this Location and get the same mark.
            longitude = 200.0
            accuracy = 5f
        })
        assertEquals(1.23456789, GoogleLocationService.roundedLatitude, 0.0)
        assertEquals(-16384.0, GoogleLocationService.roundedLongitude, 0.0)
        assertEquals(-16384.0, GoogleLocationService.altitude, 0.0)
        assertEquals(-16384.0, GoogleLocationService.speed, 0.0)
        assertEquals(5.0, GoogleLocationService.accuracy, 0.0)
    }

    @Test
    fun aClosedLocationGateStopsLocationAfterStoringTheFix() {
        // With the gate closed the service still stores the location, then stops location itself.
        // It triggers the fallback, unregisters the receiver and drops the listeners.
        Defaults.values.locationGate = false
        LocationHelper.startLocation(false)
        shadowOf(locationManager).simulateLocation(fix(20.0, 20.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(20.0, GoogleLocationService.latitude, 0.0)
        assertTrue(GoogleLocationService.fallbackTriggered)
        assertFalse(LocationHelper.receiverRegistered)
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun aRestrictedBackgroundStartOnlyLoadsTheLastKnownFix() {
        PermissionChecker.restrictionState = 2
        // tearDown does not reset locationMode, so the finally block restores this static even if
        // the start throws.
        ConfigFlags.locationMode = 2
        try {
            LocationHelper.startLocation(true)
        } finally {
            ConfigFlags.locationMode = 0
        }
        assertFalse(LocationHelper.receiverRegistered)
        assertNull(ConfigHolder.locationService)
        assertEquals(3, GoogleLocationService.locationAvailability)
    }

    @Test
    fun withoutPermissionNoClientIsConnected() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationHelper.startLocation(false)
        // The service object is still created, but without the permission it connects no fused
        // client and registers no listener. It falls back to the stored location instead.
        assertNull(ConfigHolder.locationService.fusedClient)
        assertEquals(3, GoogleLocationService.locationAvailability)
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun olderPlayServicesConnectTheApiClientFirst() {
        // A version code below the one tearDown restores sends the start through the apiClient
        // connection.
        GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE = 11000000
        LocationHelper.startLocation(false)
        val service = ConfigHolder.locationService
        assertNotNull(service.apiClient)
        // The apiClient path connects asynchronously, so the test waits until updates are
        // requested before feeding a location.
        waitFor { service.locationUpdatesRequested }
        assertTrue(GoogleLocationService.connected)
        shadowOf(locationManager).simulateLocation(fix(30.0, 30.0))
        waitFor { GoogleLocationService.latitude == 30.0 }
    }
}
