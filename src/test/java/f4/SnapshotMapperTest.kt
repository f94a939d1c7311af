/*
 * Tests SnapshotMapper, whose output depends on the kind it is built with. Kind 0 turns a
 * TelephonyReport into a map from column names to values, kind 1 turns a UdppReport into a two-key
 * map, and any other kind renders its input as a string. The telephony cases show that booleans
 * become 1 or 0 and that nested parts spread into their own columns. A report without parts keeps
 * every key with a null value, except the location columns, which are dropped.
 */
package f4

import e4.DataTrafficStats
import e4.EsimInfo
import e4.TelephonyReport
import e4.TelephonyReport.DataSettings
import e4.TelephonyReport.Location
import e4.TelephonyReport.LocationSettings
import e4.TelephonyReport.ServiceState
import e4.TelephonyReport.Wifi
import e4.UdppReport
import e4.WcdmaCellInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class SnapshotMapperTest {
    /**
     * Sets only the thirteen identifying fields, which are exactly the non-null values the
     * absent-parts test expects; every nested part keeps its default.
     */
    private fun report() = TelephonyReport(
        id = 7, time = 1000, name = "r", androidSdk = 35, appVersionCode = 12, clientVersionCode = 2,
        dcVersionCode = 3,
        dbVersionCode = 4, reportConfigRevision = 5, reportConfigId = 6, configHash = "h",
        cohortId = "c", networkConnectionType = 1
    )

    /**
     * The cast to Map is checked at runtime and only its type arguments are not, so the String
     * result of kind 2 would fail here; that test therefore calls SnapshotMapper directly.
     */
    @Suppress("UNCHECKED_CAST")
    private fun map(kind: Int, input: Any?) = SnapshotMapper(kind).map(input) as Map<String, Any?>

    @Test
    fun mapsAFullTelephonyReport() {
        val m = map(0, report().copy(
            dataSettings = DataSettings(dataEnabled = true),
            serviceState = ServiceState(isManual = false, roaming = true, operatorNumeric = "23410"),
            location = Location(latitude = 51.5, longitude = -0.1, mockingEnabled = false),
            locationSettings = LocationSettings(locationEnabled = false),
            wifi = Wifi(ssid = "net", wifiOn = true),
            wcdmaCell = WcdmaCellInfo(cid = 99),
            esim = EsimInfo(enabled = true),
            dataTraffic = DataTrafficStats(totalTxBytesWifi = 2048),
            audioMode = 2
        ))
        // 251 is the full column count with location present; the next test shows that the ten
        // location columns vanish when location is unset.
        assertEquals(251, m.size)
        // Expected as 7L, so the mapper gives a Long here, while the version codes compare as Int.
        assertEquals(7L, m["_id"])
        assertEquals(12, m["APP_VRS_CODE"])
        assertEquals(2, m["CLIENT_VRS_CODE"])
        // Booleans map to 1 or 0: dataEnabled true gives 1, isManual false gives 0 and roaming
        // true gives 1.
        assertEquals(1, m["DATA_ENABLED"])
        assertEquals(0, m["SS_IS_MANUAL"])
        assertEquals(1, m["SS_ROAMING"])
        assertEquals("23410", m["SS_OPERATOR_NUM"])
        assertEquals(51.5, m["LATITUDE"])
        assertEquals(0, m["LOC_MOCKING_ENABLED"])
        assertEquals(0, m["LOC_ENABLED"])
        assertEquals("net", m["WF_SSID"])
        assertEquals(1, m["WIFI_ON"])
        assertEquals(99, m["WCDMA_CID"])
        assertEquals(1, m["IS_ESIM_ENABLED"])
        // Traffic byte counts come out as Long.
        assertEquals(2048L, m["DT_TOT_TX_BYTES_WIFI"])
        assertEquals(2, m["AUDIO_MODE"])
        // The Wifi part was given only ssid and wifiOn, so its other columns, such as WF_BSSID,
        // are null.
        assertEquals(null, m["WF_BSSID"])
    }

    @Test
    fun absentPartsKeepTheirKeysWithNullButLocationIsLeftOut() {
        // Location and its settings are set here only so that the location columns appear among
        // full's keys.
        val full = map(0, report().copy(location = Location(latitude = 1.0, longitude = 2.0),
            locationSettings = LocationSettings()))
        val m = map(0, report())
        val location = setOf("ALTITUDE", "LATITUDE", "LONGITUDE", "LOC_ACCURACY", "LOC_AGE",
            "LOC_MOCKING_ENABLED", "LOC_SPEED", "LOC_TIME", "LOC_PROVIDER", "LOC_ENABLED")
        // The bare report has every key of the full one except the ten location columns, so the
        // other absent parts still contribute their keys.
        assertEquals(full.keys - location, m.keys)
        assertEquals(setOf("_id", "TIME", "NAME", "ANDROID_SDK", "APP_VRS_CODE", "CLIENT_VRS_CODE",
            "DC_VRS_CODE", "DB_VRS_CODE", "REPORT_CONFIG_REVISION", "REPORT_CONFIG_ID", "CONFIG_HASH",
            "COHORT_ID", "NETWORK_CONNECTION_TYPE"), m.filterValues { it != null }.keys)
    }

    @Test
    fun mapsAUdppReport() {
        assertEquals(mapOf("UDPP_TEST_NAME" to "t", "UDPP_EVENTS" to "[e]"), map(1, UdppReport("t", "[e]")))
    }

    @Test
    fun rendersAListForAnyOtherKind() {
        assertEquals("[1, x]", SnapshotMapper(2).map(listOf(1, "x")))
    }

    @Test
    fun aWrongInputFailsAtTheCast() {
        // Kind 0 expects a TelephonyReport, so a UdppReport fails with ClassCastException rather
        // than being mapped.
        assertThrows(ClassCastException::class.java) { SnapshotMapper(0).map(UdppReport("t", "e")) }
        // Kind 1 given null throws NullPointerException rather than mapping it to null.
        assertThrows(NullPointerException::class.java) { SnapshotMapper(1).map(null) }
    }
}
