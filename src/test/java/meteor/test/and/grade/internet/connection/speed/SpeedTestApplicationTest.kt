/*
 * Checks the state that SpeedTestApplication leaves after Robolectric starts it: Koin holds an
 * SdkCoordinator, the primary CollectionSdk is initialised, enabled and collecting, and the QoS
 * SDK has written no state. tearDown stops Koin so the next test's application can start it again.
 */
package meteor.test.and.grade.internet.connection.speed

import app.sdk.SdkCoordinator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.api.CollectionSdk

/** The app's start; run alone, it prints what started. */
@RunWith(RobolectricTestRunner::class)
class SpeedTestApplicationTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun startInitialisesAndEnablesThePrimarySdkOnly() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SpeedTestApplication)
        val coordinator = GlobalContext.get().get<SdkCoordinator>()

        assertTrue(CollectionSdk.isInitialized)
        assertTrue(CollectionSdk.isSdkEnabled(app))
        assertTrue(CollectionSdk.isDataCollectionEnabled(app))
        assertTrue(coordinator.isSdkEnabled())
        // The QoS SDK starts only when the primary SDK stays disabled.
        assertEquals(null, app.getSharedPreferences("TUConfigurationV2", 0).getString("tut_sdk_state", null))
        // No consent is stored, so canCollectData stays false even though the primary SDK is
        // collecting.
        assertFalse(coordinator.canCollectData())

        println("Started ${app.javaClass.simpleName}: Koin running, " +
            "primary SDK initialised=${CollectionSdk.isInitialized}, enabled=${CollectionSdk.isSdkEnabled(app)}, " +
            "collecting=${CollectionSdk.isDataCollectionEnabled(app)}, version=${coordinator.getSdkVersion()}")
    }
}
