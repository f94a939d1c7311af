/*
 * Tests the telephony monitors against Robolectric's TelephonyManager shadow, where setting a
 * shadow value delivers it to whatever callback or listener the monitor registered.
 * TelephonyMonitor2 works through TelephonyCallback objects and publishes into FallbackManager and
 * FeatureFlags, while NougatTelephonyMonitor keeps the last ServiceState its listener got. The
 * permissions granted in setUp, and later inside a test, decide what a monitor may register.
 */
package app.qos

import android.Manifest
import android.app.Application
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import com.tutelatechnologies.sdk.framework.CarrierType
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionStatus
import com.tutelatechnologies.sdk.framework.FallbackManager
import com.tutelatechnologies.sdk.framework.FeatureFlags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ServiceStateBuilder
import org.robolectric.shadows.ShadowTelephonyManager

/** The telephony monitors' listening and what their callbacks keep. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelephonyMonitorTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val tm = app.getSystemService(TelephonyManager::class.java)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        ConfigHolder.context = app
    }

    @Test
    fun displayInfoPostsTheNrStateForTheStoredMobileConnection() {
        // The stored carrier and connection id are what the NR state is reported against.
        ConfigHolder.lastCarrier = CarrierType.MOBILE
        ConfigHolder.lastConnectionId = 7
        val monitor = TelephonyMonitor2()
        monitor.startListening()

        // LTE with the NR NSA override is the display info that counts as NR connected.
        shadowOf(tm).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA))

        assertEquals(ConnectionStatus.CONNECTED, monitor.getNrState())
        assertEquals(ConnectionStatus.CONNECTED, FallbackManager.networkState.connectionStatus)
        // The connection id 7 comes from ConfigHolder.lastConnectionId.
        assertEquals(7, FallbackManager.networkStateConnection)
    }

    @Test
    fun refreshListeningFollowsTheLocationPermission() {
        val monitor = TelephonyMonitor2()
        monitor.startListening()
        // Without fine location the cell location callback is not enabled.
        assertFalse(FeatureFlags.cellLocationEnabled)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Refreshing after the grant registers the cell callback as the latest telephony callback.
        monitor.refreshListening()

        assertTrue(FeatureFlags.cellLocationEnabled)
        assertSame(monitor.cellCallback, shadowOf(tm).lastTelephonyCallback)
    }

    @Test
    fun olderMonitorKeepsTheServiceStateItsListenerGets() {
        val monitor = NougatTelephonyMonitor()
        monitor.reset() // nothing listens yet
        monitor.startListening()
        val serviceState = ServiceStateBuilder.newBuilder().setVoiceRegState(1).build()

        shadowOf(tm).setServiceState(serviceState)

        // The listener keeps the exact ServiceState delivered.
        assertEquals(serviceState, monitor.getSnapshot().serviceState)
        monitor.reset()
        // reset clears the kept state.
        assertNull(monitor.getServiceState())
    }
}
