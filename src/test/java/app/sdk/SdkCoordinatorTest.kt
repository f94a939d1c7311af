/*
 * Drives the real SdkCoordinator taken from the Koin context, which is already running when the
 * test class is built, and checks that enabling and disabling move the stored consent flag, the
 * primary CollectionSdk and the QoS SDK together. The QoS side is seen only indirectly: through
 * its wrapper's receiver in the main-looper BroadcastManager, and through tut_sdk_state in the
 * TUConfigurationV2 preferences, read only after TaskScheduler has run an empty task. tearDown
 * resets SdkController, closes the lookup server and stops Koin, so the next test's application
 * starts a fresh context.
 */
package app.sdk

import android.app.Application
import android.os.Looper
import app.qos.BroadcastManager
import app.qos.PrefsStore
import app.qos.TaskScheduler
import com.tutelatechnologies.sdk.framework.SdkController
import dsc.ConfigLookupServer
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
import org.robolectric.Shadows.shadowOf
import sdk.api.CollectionSdk

@RunWith(RobolectricTestRunner::class)
class SdkCoordinatorTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Field initialisers run once per test instance, after Robolectric has created the
     * application, so this coordinator belongs to the current run's Koin context.
     */
    private val coordinator = GlobalContext.get().get<SdkCoordinator>()
    private val prefs = coordinator.preferencesManager.sharedPreferences()
    private val server = ConfigLookupServer()

    init {
        // Runs as each test instance is built, so DSCLookupUrl already holds this server's url()
        // before any test body calls into the coordinator.
        PrefsStore.writeStringPref(app, null, "DSCLookupUrl", server.url())
    }

    @After
    fun tearDown() {
        // SdkController.enabled is reached through the class rather than the test instance, so it
        // outlives the test and is reset by hand.
        SdkController.enabled = false
        server.close()
        stopKoin()
    }

    private fun qosState(): String? {
        // Blocks on the Future of an empty task, so tut_sdk_state is read only after the scheduler
        // has reached everything submitted ahead of that task.
        TaskScheduler.submit {}.get()
        // Gives null when the QoS SDK has never written its state, which is what
        // SpeedTestApplicationTest expects right after start.
        return app.getSharedPreferences("TUConfigurationV2", 0).getString("tut_sdk_state", null)
    }

    @Test
    fun enableSetsConsentAndStartsBothSdks() {
        // Disabling first shows that collection is turned on by enableSdk and not by state left
        // over from the application's start.
        coordinator.disableSdk()
        assertFalse(CollectionSdk.isDataCollectionEnabled(app))

        coordinator.enableSdk()

        // The default is false, so only an explicitly stored true passes this check.
        assertTrue(prefs.getBoolean("pref_has_user_agreed_to_collect_data", false))
        assertTrue(coordinator.canCollectData())
        assertTrue(CollectionSdk.isDataCollectionEnabled(app) && coordinator.isSdkEnabled())
        // The QoS SDK's wrapper registered its key receiver and its start task asked for the key.
        val qosSdk = coordinator.tutelaSdk as TutelaSdkWrapper
        val manager = BroadcastManager.getInstanceForLooper(app, Looper.getMainLooper())
        assertTrue(manager.receiverFilters.containsKey(qosSdk.receiver))
        assertEquals("CHECKING_DEPLOYMENT_KEY", qosState())
        assertTrue(SdkController.ready)
    }

    @Test
    fun disableClearsConsentAndStopsBothSdks() {
        coordinator.enableSdk()
        // Enabling first means every assertion below shows disableSdk undoing a running state.
        coordinator.disableSdk()

        // The default is true, so only an explicitly stored false passes; a missing key would
        // fail.
        assertFalse(prefs.getBoolean("pref_has_user_agreed_to_collect_data", true))
        assertFalse(coordinator.canCollectData())
        assertFalse(CollectionSdk.isDataCollectionEnabled(app))
        // The value is NOT_STARTED rather than null, so stopping wrote a state, unlike a run where
        // the QoS SDK never started.
        assertEquals("NOT_STARTED", qosState())
        assertFalse(SdkController.enabled)
    }

    @Test
    fun canCollectDataNeedsAnAnswerAndConsent() {
        // No answer is stored yet, so collection is refused.
        assertFalse(coordinator.canCollectData())
        prefs.edit().putBoolean("pref_has_user_agreed_to_collect_data", false).commit()
        assertFalse(coordinator.canCollectData())
        prefs.edit().putBoolean("pref_has_user_agreed_to_collect_data", true).commit()
        assertTrue(coordinator.canCollectData())
    }

    @Test
    fun initStartsTheQosSdkOnlyWhenThePrimaryStaysDisabledAndConsentIsGiven() {
        val calls = mutableListOf<String>()
        // isSdkEnabled always returns false, so after initSdk the primary counts as having stayed
        // disabled, the only case in which the QoS SDK may start.
        val primary = object : SdkWrapper {
            override fun initSdk() { calls += "primary.init" }
            override fun getSdkVersion() = "1"
            override fun enableSdk() {}
            override fun disableSdk() {}
            override fun isSdkEnabled() = false
        }
        // By Kotlin delegation, every member except enableSdk forwards to primary, so only a
        // "qos.enable" entry marks the QoS SDK being started.
        val qos = object : SdkWrapper by primary {
            override fun enableSdk() { calls += "qos.enable" }
        }
        val store = GlobalContext.get().get<app.data.LocationStore>()
        // A second coordinator wraps the two fakes but reuses the real preferences manager and
        // LocationStore, so the consent flag committed below reaches it.
        val withoutConsent = SdkCoordinator(app, coordinator.preferencesManager, primary, qos, store)
        withoutConsent.initSdk()
        assertEquals(listOf("primary.init"), calls)

        prefs.edit().putBoolean("pref_has_user_agreed_to_collect_data", true).commit()
        withoutConsent.initSdk()
        // With consent stored, the second initSdk first initialises the primary again and only
        // then enables the QoS SDK, as the order of the list shows.
        assertEquals(listOf("primary.init", "primary.init", "qos.enable"), calls)
        // qos forwards getSdkVersion to primary, so both fakes answer "1"; this shows only that
        // the version comes from one of the wrappers.
        assertEquals("1", withoutConsent.getSdkVersion())
    }

    @Test
    fun deploymentKeyReceiverUnregistersOnItsFirstBroadcast() {
        val qosSdk = coordinator.tutelaSdk as TutelaSdkWrapper
        // Enables the wrapper on its own, without the coordinator, so its receiver is registered
        // on the main-looper manager.
        qosSdk.enableSdk()
        val manager = BroadcastManager.getInstanceForLooper(app, Looper.getMainLooper())

        assertTrue(manager.sendBroadcast(android.content.Intent("SdkDeploymentKeyBroadcast")))
        // Runs the main looper's queued work, where the receiver is expected to handle the
        // broadcast and unregister itself.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(manager.receiverFilters.containsKey(qosSdk.receiver))
    }
}
