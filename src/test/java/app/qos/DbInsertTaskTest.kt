/*
 * Feeds snapshots from ConnectivityReceiver.createStateSnapshot through DbInsertTask and checks
 * the Connection table together with the shared state in ConfigHolder and StorageState. setUp
 * gives every test a fresh database, a lastConnectionId of -1 and exporting turned off. tearDown
 * turns exporting off again, so a test that fails midway does not leave later inserts refused.
 */
package app.qos

import android.app.Application
import android.database.DatabaseUtils
import com.tutelatechnologies.sdk.framework.CarrierType
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.StorageState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** A connection snapshot, once broadcast, becomes a row of the connection database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbInsertTaskTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        openFreshDatabase(app)
        ConfigHolder.lastConnectionId = -1
        StorageState.exporting = false
    }

    @After
    fun tearDown() {
        StorageState.exporting = false
    }

    private fun insert(type: CarrierType, time: Long = System.currentTimeMillis()) =
        DbInsertTask(ConnectivityReceiver.createStateSnapshot(app, time, type)).run()

    private fun rows() = DatabaseUtils.queryNumEntries(ConfigHolder.getDatabase(), "Connection")

    @Test
    fun aSnapshotBecomesAConnectionRow() {
        // Starting from UNKNOWN makes the ETHERNET snapshot differ from the current type, so
        // handleNetworkState queues an insert; the empty task submitted next waits for that insert
        // on TaskScheduler.
        ConnectivityReceiver.currentNetworkType = CarrierType.UNKNOWN
        ConnectivityReceiver.handleNetworkState(app, ConnectivityReceiver.createStateSnapshot(app, 5000L, CarrierType.ETHERNET))
        TaskScheduler.submit {}.get()

        ConfigHolder.getDatabase().rawQuery("SELECT status, startTime FROM Connection", null).use {
            it.moveToFirst()
            assertEquals(CarrierType.ETHERNET.getCode() to 5000L, it.getInt(0) to it.getLong(1))
        }
        // The first row of a fresh table gets id 1, and lastConnectionId follows every insert, so
        // the NONE insert below moves it to 2.
        assertEquals(1, ConfigHolder.lastConnectionId)
        assertEquals(CarrierType.ETHERNET, ConfigHolder.lastCarrier)
        assertFalse(StorageState.insertPending)

        insert(CarrierType.NONE)
        assertEquals(2, ConfigHolder.lastConnectionId)
    }

    @Test
    fun noRowIsWrittenMidExportPastTheHardLimitOrWithoutAStartTime() {
        StorageState.exporting = true
        insert(CarrierType.ETHERNET)
        StorageState.exporting = false

        // A hard size limit of 1 byte is below the size of any database file, so this insert is
        // refused; 0 is written back before the next insert.
        PrefsStore2.putLongPref(app, "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", 1L)
        insert(CarrierType.ETHERNET)
        PrefsStore2.putLongPref(app, "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", 0L)

        // A negative start time counts as no start time, so this third insert is refused as well.
        insert(CarrierType.ETHERNET, -16384L)

        assertEquals(0, rows())
        // None of the three inserts wrote a row, so lastConnectionId keeps the -1 that setUp gave
        // it.
        assertEquals(-1, ConfigHolder.lastConnectionId)
    }

    @Test
    fun aLostTableIsMadeAgainByTheRepair() {
        ConfigHolder.getDatabase().execSQL("DROP TABLE Connection")

        // This first insert fails on the dropped table, and the repair makes the table again,
        // empty; only the second insert writes a row.
        insert(CarrierType.ETHERNET)

        assertEquals(0, rows())
        insert(CarrierType.ETHERNET)
        assertEquals(1, rows())
    }
}
