/*
 * Feeds ConnectionInfo's static readers with Robolectric's shadowed TelephonyManager, cell and
 * Wi-Fi objects, and checks the records they return, often by turning them into rows through
 * MetricsRowBuilder. Two sentinels run through the results: -32768 for a reading that is out of
 * range or absent, and -16384 for the marker expected when there is no SIM or no NR leg to
 * describe. setUp resets process-wide state in ConfigHolder, TelephonyMonitor and PrefsStore and
 * puts the shadow into a ready LTE SIM state, so each test starts from the same device picture in
 * any order. Several record fields carry a reading other than their name says, as the inline notes
 * mark.
 */
package app.qos

import android.Manifest
import android.app.Application
import android.net.wifi.WifiManager
import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation
import androidx.constraintlayout.core.Cache
import com.tutelatechnologies.sdk.framework.ActivityState
import com.tutelatechnologies.sdk.framework.CarrierType
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionStatus
import com.tutelatechnologies.sdk.framework.DataRoamingState
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.MobileDataAllowed
import com.tutelatechnologies.sdk.framework.NetworkType
import com.tutelatechnologies.sdk.framework.OverrideNetworkType
import com.tutelatechnologies.sdk.framework.RadioType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellIdentityNrBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.CellInfoNrBuilder
import org.robolectric.shadows.CellSignalStrengthLteBuilder
import org.robolectric.shadows.SignalStrengthBuilder
import org.robolectric.shadows.ShadowWifiInfo

/** ConnectionInfo's radio readers on shadowed telephony, cell and Wi-Fi data. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionInfoTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The TelephonyManager is fetched once per test instance, and the shadows below all configure
     * this same object.
     */
    private val tm = app.getSystemService(TelephonyManager::class.java)!!

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        ConfigHolder.context = app
        // Clearing the cached monitor and shared state means a later getInstance builds a fresh
        // monitor instead of carrying one over from an earlier test.
        TelephonyMonitor.instance = null
        PrefsStore.sharedState = null
        // The radio type override goes back to UNKNOWN, because one test sets it to _5G.
        ConfigHolder.radioTypeOverride = RadioType.UNKNOWN
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY)
        // SIM operator 310260 splits into MCC 310 and MNC 260, as getSimMccMnc later confirms.
        shadowOf(tm).setSimOperator("310260")
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
    }

    /**
     * One LTE signal strength is shared by the cells and by the signal sample. Its RSRQ of -30
     * lies outside the accepted range and comes back as -32768.
     */
    private val lteSignal = CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(-95).setRsrq(-30)
        .setRssnr(5).setCqi(7).setCqiTableIndex(2).setTimingAdvance(3).build()

    /**
     * lte builds a registered LTE cell with fixed TAC 77, PCI 5, EARFCN 2850, bandwidth 20000 and
     * band 7. Only the cell id, the operator codes and the connection status vary.
     */
    private fun lte(ci: Int, mcc: String, mnc: String, status: Int = CellInfo.CONNECTION_PRIMARY_SERVING): CellInfo =
        CellInfoLteBuilder.newBuilder().setRegistered(true).setCellConnectionStatus(status).setCellSignalStrength(lteSignal)
            .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc(mcc).setMnc(mnc).setCi(ci).setTac(77).setPci(5)
                .setEarfcn(2850).setBandwidth(20000).setBands(intArrayOf(7)).build()).build()

    @Test
    fun neighbourCellsBecomeSciRows() {
        val gsm = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
            .setMcc("310").setMnc("260").setLac(12).setCid(345).setBsic(70).build()).build()
        // This GSM cell sets only LAC and CID and has no MCC or MNC.
        val noCodes = CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(1).setCid(2).build()).build()

        // The output keeps the input order, so the LTE record comes first and the GSM record
        // second.
        val records = ConnectionInfo.getCellInfoList(app, NetworkType.LTE, tm, listOf(lte(1234, "310", "260"), gsm, noCodes))

        assertEquals(2, records.size) // the cell without operator codes is filtered out
        val lteRow = MetricsRowBuilder.toContentValues(records[0], 9, 1000L)
        // CV2 holds the radio generation: _4G for the LTE cell and _2G for the GSM cell.
        assertEquals(RadioType._4G.getType(), lteRow.getAsInteger("CV2"))
        assertEquals(1234L, lteRow.getAsLong("CV3"))
        assertEquals(77, lteRow.getAsInteger("CV4"))
        assertEquals(5, lteRow.getAsInteger("CV7")) // PCI
        assertEquals(20000, lteRow.getAsInteger("CV11")) // bandwidth
        assertEquals(-70, lteRow.getAsInteger("CV13")) // RSSI
        assertEquals(7, lteRow.getAsInteger("CV19")) // CQI
        assertEquals(-95, lteRow.getAsInteger("CV21")) // RSRP
        assertEquals(-32768, lteRow.getAsInteger("CV22")) // RSRQ -30 is out of range
        assertEquals(5, lteRow.getAsInteger("CV23")) // RSSNR
        // Bands are stored as a bracketed list string.
        assertEquals("[7]", lteRow.getAsString("CV32"))
        assertEquals(ActivityState.PRIMARY_SERVING.getCode(), lteRow.getAsInteger("CV41"))
        val gsmRow = MetricsRowBuilder.toContentValues(records[1], 9, 1000L)
        assertEquals(RadioType._2G.getType(), gsmRow.getAsInteger("CV2"))
        assertEquals(-32768, gsmRow.getAsInteger("CV9")) // BSIC 70 is out of range
    }

    @Test
    fun signalSampleComesFromTheMatchedServingCell() {
        val cells = listOf(lte(1234, "310", "260"))
        // The shadow's signal strength carries the same LTE values as the serving cell.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(listOf<CellSignalStrength>(lteSignal)).build())

        // The trailing cell id 1234 and TAC 77 select the LTE cell with those identifiers as the
        // serving cell whose values are sampled.
        val sample = ConnectionInfo.getSignalStrengthInfo(app, CarrierType.MOBILE, NetworkType.LTE, tm, cells, null, 0L, 1234L, 77)

        assertEquals(-70, sample.cellId) // RSSI
        assertEquals(-95, sample.mnc) // RSRP
        assertEquals(-32768, sample.pci) // RSRQ out of range
        assertEquals(5, sample.earfcn) // RSSNR
        assertEquals(3, sample.tac) // timing advance
        assertEquals(2, sample.ssRsrp) // CQI table index

        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setRssi(-130)
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        // On Wi-Fi no cell list is passed, and the cell id and TAC are given as -32768.
        val wifiSample = ConnectionInfo.getSignalStrengthInfo(app, CarrierType.WIFI, NetworkType.UNKNOWN, tm, null, null, 0L, -32768L, -32768)
        assertEquals(-32768, wifiSample.cellId) // -130 dBm is no reading
    }

    @Test
    fun nrDetailsDescribeTheNrLegOfAConnectedNsaCell() {
        // An unregistered NR cell in secondary serving status, placed beside an LTE cell in the
        // list.
        val nr = CellInfoNrBuilder.newBuilder().setRegistered(false).setCellConnectionStatus(CellInfo.CONNECTION_SECONDARY_SERVING)
            .setCellIdentity(CellIdentityNrBuilder.newBuilder().setNci(9876L).setTac(77).setPci(300).setNrarfcn(632628)
                .setMcc("310").setMnc("260").setBands(intArrayOf(78)).build()).build()
        // The cache reports a connected NR_NSA override on LTE, which is the state this check
        // names for describing the NR leg.
        val nsa = ServiceStateCache(Cache(null, ConnectionStatus.CONNECTED, OverrideNetworkType.NR_NSA, NetworkType.LTE), app)

        val details = ConnectionInfo.getNrCellInfo(listOf(lte(1, "310", "260"), nr), nsa)

        // The NR values land under other field names: timestamp holds the NCI, cellId the TAC, lac
        // the PCI, rssi the NRARFCN, carrierName the bands and apn the MCC.
        assertEquals(9876L, details.timestamp)
        assertEquals(77, details.cellId)
        assertEquals(300, details.lac)
        assertEquals(632628, details.rssi)
        assertEquals("[78]", details.carrierName)
        assertEquals(ActivityState.SECONDARY_SERVING, details.connectionType)
        assertEquals("310", details.apn)
        // No NR leg is described beside a serving NR cell.
        ConfigHolder.radioTypeOverride = RadioType._5G
        // With the override at _5G, timestamp holds -16384 instead of the NCI.
        assertEquals(-16384L, ConnectionInfo.getNrCellInfo(listOf(nr), nsa).timestamp)
    }

    @Test
    fun operatorAndStatusReadersGiveCodesAndMarkers() {
        assertArrayEquals(arrayOf("310", "260"), ConnectionInfo.getSimMccMnc(app, tm))
        // A network operator of only two digits cannot be split, so both codes come back as
        // -32768.
        shadowOf(tm).setNetworkOperator("31")
        assertArrayEquals(arrayOf("-32768", "-32768"), ConnectionInfo.resolveOperatorCodes(tm, true, NetworkType.LTE, false, null))
        shadowOf(tm).setIsDataConnectionAllowed(false)
        assertEquals(MobileDataAllowed.NOT_ALLOWED.getCode(), ConnectionInfo.getMobileDataAllowed(app, tm))
        // A null manager gives the ERROR code rather than an exception.
        assertEquals(MobileDataAllowed.ERROR.getCode(), ConnectionInfo.getMobileDataAllowed(app, null))
        shadowOf(tm).setDataEnabled(true)
        // With data enabled and data roaming enabled, the state is DATA_ON_ROAMING_ON.
        tm.isDataRoamingEnabled = true
        assertEquals(DataRoamingState.DATA_ON_ROAMING_ON.getCode(), ConnectionInfo.getDataRoamingState(app))
        // Disabling data for the thermal reason makes the reasons string read [4].
        shadowOf(tm).setDataEnabledForReason(TelephonyManager.DATA_ENABLED_REASON_THERMAL, false)
        assertEquals("[4]", ConnectionInfo.getMobileDataDisabledReasons(app, tm))
        // The monitor starts listening before the shadow's call state changes, and the idle state
        // is reported as 3.
        TelephonyMonitor.getInstance().startListening()
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(3, ConnectionInfo.getCallState(app))
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT)
        // With the SIM absent, both operator codes and the operator name become the -16384 marker.
        assertArrayEquals(arrayOf("-16384", "-16384"), ConnectionInfo.getSimMccMnc(app, tm))
        assertEquals("-16384", ConnectionInfo.getSimOperatorName(tm))
    }

    @Test
    fun twoGServingCellFallsBackToTheCellLocation() {
        shadowOf(tm).setCellLocation(GsmCellLocation().apply { setLacAndCid(12, 345) })

        // With a null cell list on GSM, createCellInfo reads the cell location instead: CID 345
        // lands in timestamp and LAC 12 in signalLevel.
        val cell = ConnectionInfo.createCellInfo(null, tm, null, true, "310", "260", NetworkType.GSM, 0, 1)

        assertEquals(345L, cell.timestamp)
        assertEquals(12, cell.signalLevel)
    }

    @Test
    fun multiSimPicksTheCandidateOfTheSessionOperator() {
        val cells = listOf(lte(1, "310", "260"), lte(2, "234", "15", CellInfo.CONNECTION_NONE))

        // The two cells belong to different operators. The session operator 234/15 picks the
        // second cell even though its status is NONE rather than serving.
        val cell = ConnectionInfo.createCellInfo(cells, tm, null, true, "234", "15", NetworkType.LTE, 2, 3)

        assertEquals(2L, cell.timestamp)
        assertEquals("234", cell.operator)
        assertEquals(ActivityState.NONE.getCode(), cell.cellState)
    }

    @Test
    fun networkSnapshotStartsWithMarkersAndKeepsLabelsWhereAllowed() {
        // Speed and bearing are static fields that the snapshot reads when it is built, and they
        // come back in userAgent as [3.0,90.0].
        GoogleLocationService.speed = 3.0
        GoogleLocationService.bearing = 90.0

        val snapshot = NetworkSnapshot(true)

        assertEquals("[3.0,90.0]", snapshot.userAgent)
        // imsi holds five -16384 markers.
        assertEquals("[-16384,-16384,-16384,-16384,-16384]", snapshot.imsi)
        // sanitizeValue turns the negative input -5 into -32768.
        assertEquals(-32768L, snapshot.sanitizeValue(-5))
        // labelsOnMobile is read on each setLabel call, so flipping it between calls changes the
        // result on the same snapshot.
        Defaults.values.labelsOnMobile = false
        snapshot.setLabel("commute") // off Wi-Fi, labels need labelsOnMobile
        // A refused label leaves -16384 in place.
        assertEquals("-16384", snapshot.label)
        Defaults.values.labelsOnMobile = true
        snapshot.setLabel("commute")
        assertEquals("commute", snapshot.label)
    }
}
