/*
 * Drives connectivity and telephony changes through the started SDK and checks two outputs. The
 * first is the snapshot broadcast with action tusdk_7 on the app-local BroadcastManager; the
 * second is the JSON report posted to a local ReportServer. setUp fakes an LTE SIM and cell and
 * starts the SDK while disconnected. It then clears the receiver's last type and the report times
 * so the start's state does not carry into the tests. Broadcasts land in a queue read by
 * nextBroadcast, and reports are read from the server by nextReport.
 */
package app.qos

import android.Manifest
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.TelephonyManager
import com.tutelatechnologies.sdk.framework.CarrierType
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.u0_2
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ServiceStateBuilder
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import standin.ReportServer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Connectivity intents and telephony callbacks to snapshot, tusdk_7 and the report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkStateTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val tm = app.getSystemService(TelephonyManager::class.java)
    private val server = ReportServer()
    private val broadcasts = LinkedBlockingQueue<Intent>()
    /**
     * Queues each tusdk_7 broadcast so the test thread can wait for it with a timeout.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            broadcasts.add(intent)
        }
    }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        ConfigHolder.context = app
        // These statics survive between tests; clearing them lets startSdk create the monitor and
        // the shared state again.
        TelephonyMonitor.instance = null
        PrefsStore.sharedState = null
        ConnectivityReceiver.active = false
        // There is no location during the start; a current one is set only after startSdk.
        GoogleLocationService.roundedLatitude = -32768.0
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY)
        // The operator string splits into MCC 310 and MNC 260, which the broadcast and the report
        // later carry.
        shadowOf(tm).setSimOperator("310260")
        shadowOf(tm).setNetworkOperator("310260")
        shadowOf(tm).setNetworkOperatorName("Carrier")
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        val cell = lteCell(1234, 77)
        shadowOf(tm).setAllCellInfo(listOf(cell))
        // The same cell serves both the direct query and the callback path.
        shadowOf(tm).setCallbackCellInfos(listOf(cell))
        // The SDK start, with no connection yet: registering gets the monitor's first callbacks,
        // whose snapshot is taken here, before the tests' state; the receiver then starts from an
        // unknown type again.
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED)
        startSdk(app)
        ConnectivityReceiver.currentNetworkType = CarrierType.UNKNOWN
        ConnectivityReceiver.resetNetworkParams()
        ConnDetailsReporter.lastWiFiReportTime = 0
        ConnDetailsReporter.lastCellReportTime = 0
        // A location fix.
        GoogleLocationService.roundedLatitude = 45.5
        GoogleLocationService.roundedLongitude = -73.6
        // A current timestamp makes the location count as fresh.
        GoogleLocationService.lastFixTimeMillis = System.currentTimeMillis()
        Defaults.values.connDetailsUrl = server.url()
        // The receiver is registered last, so the start's own broadcasts are not queued.
        BroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter("tusdk_7"))
    }

    @After
    fun tearDown() {
        u0_2.stopParts()
        BroadcastManager.getInstance(app).unregisterReceiver(receiver)
        server.close()
    }

    private fun lteCell(ci: Int, tac: Int): CellInfo = CellInfoLteBuilder.newBuilder().setRegistered(true)
        .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setCi(ci).setTac(tac).setPci(5).build())
        .build()

    private fun network(type: Int, state: NetworkInfo.State): NetworkInfo {
        // Only a connected state gets an active NetworkInfo. Otherwise the active network is null,
        // as it is with no connection.
        val detailed = if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        val info = ShadowNetworkInfo.newInstance(detailed, type, 0, true, state)
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(if (state == NetworkInfo.State.CONNECTED) info else null)
        return info
    }

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Idling the main looper runs the receivers before send returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun connectivityChange(type: Int, state: NetworkInfo.State) =
        send(Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", network(type, state)))

    /**
     * Waits up to 5 s; if no broadcast arrives, !! fails the test with a NullPointerException.
     */
    private fun nextBroadcast(): Intent = broadcasts.poll(5, TimeUnit.SECONDS)!!

    private fun nextReport(): Pair<String, JSONObject> {
        val deadline = System.currentTimeMillis() + 10000
        // Waits up to 10 s for a first report; if none came, first() throws and fails the test.
        while (server.received.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        val (path, body) = server.received.first()
        return path to JSONObject(body)
    }

    @Test
    fun mobileChangeBroadcastsCellSnapshotAndReportsItOnce() {
        connectivityChange(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED)

        val state = nextBroadcast()
        assertEquals(CarrierType.MOBILE.getCode(), state.getIntExtra("tusdk_8", 0))
        assertEquals(1234L, state.getLongExtra("tusdk_23", 0)) // cell id
        assertEquals(77, state.getIntExtra("tusdk_22", 0)) // tracking area code
        assertEquals("310", state.getStringExtra("tusdk_25"))
        assertEquals("260", state.getStringExtra("tusdk_24"))
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, state.getIntExtra("tusdk_29", 0))
        val (path, body) = nextReport()
        assertTrue(path, path.startsWith("/v3/cell?os=android"))
        assertEquals("accepted-key", body.getString("deploymentKey"))
        assertEquals(1234L, body.getLong("cid"))
        // The report's lac is the LTE cell's tracking area code, 77.
        assertEquals(77, body.getInt("lac"))
        assertEquals("Carrier", body.getString("provider"))
        assertEquals("260", body.getString("simMnc"))

        // The same state again is neither broadcast nor reported.
        connectivityChange(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED)
        // Reports arrive asynchronously, so the test waits 700 ms before checking that nothing
        // more arrived.
        Thread.sleep(700)
        assertTrue(broadcasts.isEmpty())
        assertEquals(1, server.received.size)
    }

    @Test
    fun completedWifiAssociationBroadcastsWifiSnapshotAndReportsIt() {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setBSSID("12:34:56:78:9a:bc")
        shadowOf(info).setSSID("home")
        shadowOf(info).setFrequency(5180)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED)

        // SupplicantState is both Parcelable and, as an enum, Serializable, so the cast selects
        // the Parcelable putExtra overload.
        send(Intent("android.net.wifi.supplicant.STATE_CHANGE").putExtra("newState", SupplicantState.COMPLETED as android.os.Parcelable))

        val state = nextBroadcast()
        assertEquals(CarrierType.WIFI.getCode(), state.getIntExtra("tusdk_8", 0))
        assertEquals("12:34:56:78:9a:bc", state.getStringExtra("tusdk_20"))
        assertEquals("home", state.getStringExtra("tusdk_28"))
        assertEquals(5180, state.getIntExtra("tusdk_31", 0))
        val (path, body) = nextReport()
        assertTrue(path, path.startsWith("/v3/wifi?os=android"))
        assertEquals("12:34:56:78:9a:bc", body.getString("bssid"))
        assertEquals("home", body.getString("ssid"))
    }

    @Test
    fun aReportBeforeTheDailyCheckInIsDueKeepsTheLastCheckInTime() {
        // One hour before now, so the daily check-in is not yet due.
        val checkIn = System.currentTimeMillis() - 3600000
        PrefsStore.writeLongPref(app, "sharedPreferencesLastDailyCheckinTime", checkIn)

        // The reporter is run directly, with no intent behind it.
        ConnDetailsReporter(app, true, true, System.currentTimeMillis()).run()

        // With the check-in not due, the report has no dailyCheckIn field and the stored time
        // stays as written.
        assertFalse(nextReport().second.has("dailyCheckIn"))
        assertEquals(checkIn, PrefsStore.readLongPref(app, "sharedPreferencesLastDailyCheckinTime"))
    }

    @Test
    fun lostConnectionBroadcastsBasicSnapshotWithoutReport() {
        // With no SIM there is no cell data for the snapshot.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        connectivityChange(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)

        val state = nextBroadcast()
        assertEquals(CarrierType.NONE.getCode(), state.getIntExtra("tusdk_8", 0))
        // With no network, the Wi-Fi BSSID field is marked -16384.
        assertEquals("-16384", state.getStringExtra("tusdk_20"))
        Thread.sleep(700)
        // A lost connection is broadcast but not reported.
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun serviceStateCallbackReachesTheSamePath() {
        network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED)
        // The test relies on the start having installed a TelephonyMonitor2.
        assertTrue(TelephonyMonitor.getInstance() is TelephonyMonitor2)
        val serviceState = ServiceStateBuilder.newBuilder().setVoiceRegState(0).build()

        // Setting the service state on the shadow fires the registered telephony callback, with no
        // intent involved.
        shadowOf(tm).setServiceState(serviceState)

        assertEquals(CarrierType.MOBILE.getCode(), nextBroadcast().getIntExtra("tusdk_8", 0))
        assertTrue(nextReport().first.startsWith("/v3/cell"))
        // The monitor's snapshot keeps the service state it was given.
        assertEquals(serviceState, TelephonyMonitor.getInstance().getSnapshot().serviceState)
    }
}
