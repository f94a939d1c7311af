/*
 * Checks HistoricalStore against two SharedPreferences files: TUTPHistoricalsV2 holds throughput
 * records and TUBytesHistoricalsV2 holds byte counts, and both are keyed by a numeric id stored as
 * a string. Records are written straight into the files with the store's own JSON converters. That
 * way fetching, rounding and purging are tested without any collection running. setUp gives each
 * test fresh DefaultValues, and tearDown stops Koin.
 */
package app.qos

import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionStatus
import com.tutelatechnologies.sdk.framework.DefaultValues
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.NetworkType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HistoricalStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val day = 86400000L

    @Before
    fun setUp() {
        ConfigHolder.context = app
        Defaults.values = DefaultValues()
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The timestamp is in seconds, followed by dltp and the byte sum; the last two arguments are
     * fixed for every record.
     */
    private fun record(seconds: Long, dltp: Double, bytes: Long) = HistoricalRecord(seconds, dltp, bytes, 1, 0)

    private fun storeTp(id: Int, records: List<HistoricalRecord>) = app.getSharedPreferences("TUTPHistoricalsV2", 0)
        .edit().putString(id.toString(), HistoricalStore.recordsToJson(records).toString()).commit()

    @Test
    fun fetchReturnsTheNewestRecordsRounded() {
        // LTE on a connected NR leg is stored under 199.
        storeTp(199, (1..10).map { record(7200L * it + 1000, 1234.0 + it, 1499) })

        val fetched = HistoricalStore.fetchTpRecords(NetworkType.LTE.value, ConnectionStatus.CONNECTED.value)!!

        // Of the ten records at 7200·k + 1000 seconds, the newest seven come back (k = 4..10),
        // each rounded down to a multiple of 7200; for example 29,800 becomes 28,800.
        assertEquals((4..10).map { 7200L * it }, fetched.map { it.timeStamp })
        // Each dltp from 1235 to 1244 rounds to 1200, and 1499 bytes rounds to 1000.
        assertEquals(setOf(1200.0 to 1000L), fetched.map { it.dltp to it.transBytesSum }.toSet())

        // A single stored record comes back even when none are asked for.
        Defaults.values.maxTpHistoricals = 0
        storeTp(3, listOf(record(3600, 50.0, 10)))
        assertEquals(1, HistoricalStore.fetchTpRecords(3, 0)!!.size)
    }

    @Test
    fun purgeDropsRecordsOlderThanTheWindowAndAHalf() {
        // With a 2-day window, one and a half windows is 3 days, so the 4-day-old entries go and
        // the 2-day-old ones stay.
        Defaults.values.throttlingHistoryDays = 2
        val now = System.currentTimeMillis()
        app.getSharedPreferences("TUBytesHistoricalsV2", 0).edit().putString("5",
            HistoricalStore.bytesMapToJson(mapOf(now - 4 * day to 1L, now - 2 * day to 2L)).toString()).commit()
        storeTp(5, listOf(record((now - 4 * day) / 1000, 1.0, 1), record((now - 2 * day) / 1000, 2.0, 2)))

        HistoricalStore.purgeOldHistoricals()

        // Byte history keys are millisecond times cut to whole seconds, while throughput
        // timestamps stay in seconds.
        assertEquals(listOf((now - 2 * day) / 1000 * 1000), HistoricalStore.loadBytesHistory(5)!!.keys.toList())
        assertEquals(listOf((now - 2 * day) / 1000), HistoricalStore.readTpRecords(app, 5)!!.map { it.timeStamp })
    }
}
