/*
 * Checks that the row mappers turn a TestReport into ContentValues whose keys match their SQLite
 * tables' columns. The report is inserted through each mapper into a freshly opened database, and
 * the chosen columns are then read back by raw SQL.
 */
package app.qos

import android.app.Application
import com.tutelatechnologies.sdk.framework.ConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RowMapperTest {
    @Test
    fun eachMapperFillsTheColumnsOfItsTable() {
        openFreshDatabase(RuntimeEnvironment.getApplication())
        val db = ConfigHolder.getDatabase()
        val report = TestReport().apply { pingMin = 12; pingMax = 40L; hrtMax = 2.5; carrierName = "Op" }

        // insertOrThrow raises on a column the table lacks, so a mapper key that does not match
        // fails here.
        assertNotEquals(-1L, db.insertOrThrow(VTableValues.TABLE_NAME, null, VTableValues.toContentValues(report)))
        assertNotEquals(-1L, db.insertOrThrow(TvaRecordMapper.TABLE_NAME, null, TvaRecordMapper.toContentValues(report)))

        db.rawQuery("SELECT QoSIDStart, QoSIDEnd, TV13 FROM VTable", null).use {
            it.moveToFirst()
            // pingMin, pingMax and carrierName land in QoSIDStart, QoSIDEnd and TV13.
            assertEquals(listOf("12", "40", "Op"), (0..2).map { i -> it.getString(i) })
        }
        db.rawQuery("SELECT typeof(TVA6), TVA6, TVA1 FROM VTableABR", null).use {
            it.moveToFirst()
            // typeof reports SQLite's storage class, so hrtMax must be stored as a real in TVA6;
            // TVA1 holds pingMin.
            assertEquals(listOf("real", "2.5", "12"), (0..2).map { i -> it.getString(i) })
        }
    }
}
