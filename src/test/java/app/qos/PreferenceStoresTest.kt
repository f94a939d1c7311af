/*
 * Checks the app's preference stores against the SharedPreferences files they write to and the
 * defaults they return. Each check writes through one store, then reads back either through the
 * same store or straight from the named file, so a changed file name or key fails here. Missing
 * keys, values stored with another type and a null context must give a default or a false result
 * instead of throwing.
 */
package app.qos

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceStoresTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Clears the global Koin context after each test so no test inherits another's.
        stopKoin()
    }

    @Test
    fun eachStoreWritesAndReadsItsFile() {
        PrefsStore.writeDefaultPref(app, "k", "v")
        PrefsStore.writeLongPref(app, "n", 7L)
        // The default store's file name is the package name plus ":Configuration"; reading that
        // file directly pins the name.
        assertEquals("v", app.getSharedPreferences(app.packageName + ":Configuration", 0).getString("k", null))
        assertEquals(7L, PrefsStore.readLongPref(app, "n"))
        PrefsStore.removePref(app, "k")
        assertNull(PrefsStore.getDefaultPref(app, "k"))
        // A null context must be ignored without throwing.
        PrefsStore.removePref(null, "k")

        assertTrue(PrefsStore2.putLongPref(app, "l", 5L))
        assertTrue(PrefsStore2.putBooleanPref(app, "b", true))
        assertEquals(5L, PrefsStore2.getLongPref(app, "l"))
        assertTrue(PrefsStore2.getBooleanPref(app, "b"))
        // Nothing in this test writes the error count, so 3 is what an untouched store reports.
        assertEquals(3, PrefsStore2.getErrorCountInPeriod(app))

        assertTrue(PreferenceHelper.savePref(app, "t", 9L))
        assertEquals(9L, PreferenceHelper.loadPref(app, "t", 1L))
        // A null context returns the given default, 1, not the saved 9.
        assertEquals(1L, PreferenceHelper.loadPref(null, "t", 1L))

        PreferenceStore(app).putString("s", "x")
        assertEquals("x", app.getSharedPreferences("TUCPPSharedPreferences", 0).getString("s", null))
    }

    @Test
    fun storedListsAndMissingValues() {
        assertTrue(PrefsStore2.putStringListPref(app, "list", arrayListOf("a", "b")))
        assertEquals(listOf("a", "b"), PrefsStore2.getStringListPref(app, "list", arrayListOf()))
        val fallback = arrayListOf(arrayOf(1.0))
        // A missing key returns the fallback list.
        assertEquals(fallback, PrefsStore2.getDoubleArrayListPref(app, "none", fallback))
        PrefsStore2.putStringPref(app, "rows", "[[1.5,2]]")
        // The stored text "[[1.5,2]]" reads back as one row, with the integer 2 widened to 2.0.
        assertArrayEquals(arrayOf(1.5, 2.0), PrefsStore2.getDoubleArrayListPref(app, "rows", fallback)[0])
        // A value written with another type reads back as the default.
        assertEquals(0L, PrefsStore2.getLongPref(app, "rows"))
        // The mismatched read also sets Log2.errorFlag.
        assertTrue(Log2.errorFlag)
        assertFalse(PrefsStore2.putStringPref(null, "k", "v"))

        // Before any initializing SDK is stored, -1 is returned.
        assertEquals(-1, PrefsStore.getInitializingSdkPref(app))
        PrefsStore.setInitializationSdkIds(app, arrayListOf("1", "2", "3"))
        PrefsStore.writeStringPref(app, PrefsStore.getMultiSdkPrefsName(app), "PrioritySDKIdList", "3,9,1")
        PrefsStore.updateSortedPriorityIds(app)
        // The priority list "3,9,1" keeps its own order but is filtered to the ids set above, 1 to
        // 3: 9 drops out and 2, which is not in the priority list, is not added, giving "3,1".
        assertEquals("3,1", PrefsStore.readPrefValue(app, PrefsStore.getMultiSdkPrefsName(app), "SortedPriorityIdList"))
    }
}
