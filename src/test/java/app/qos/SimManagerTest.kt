/*
 * Builds the SIM inventory from TelephonyManager, SubscriptionManager or system properties, with
 * Robolectric shadows setting each source, then checks what comes out. setUp grants phone-state
 * permission and clears the cached monitor and shared state, so each test's getSharedState builds
 * a new inventory. The tests compare simSummary, which has one bracketed row per slot, and the
 * current SIM chosen for the session.
 */
package app.qos

import android.Manifest
import android.app.Application
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.tutelatechnologies.sdk.framework.ConfigHolder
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
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSystemProperties

/** The SIM inventory PrefsStore keeps, for one and two SIMs and from system properties. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SimManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val tm = app.getSystemService(TelephonyManager::class.java)

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        ConfigHolder.context = app
        TelephonyMonitor.instance = null
        // Nulling these statics keeps one test's inventory from reaching the next.
        PrefsStore.sharedState = null
    }

    /**
     * Builds a subscription with the given id, slot and network codes; the carrier name also
     * serves as its display name.
     */
    private fun sub(id: Int, slot: Int, mcc: String, mnc: String, carrier: String) =
        ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(slot)
            .setMcc(mcc).setMnc(mnc).setCarrierName(carrier).setDisplayName(carrier).buildSubscriptionInfo()

    @Test
    fun oneSimIsTheSessionSim() {
        shadowOf(tm).setActiveModemCount(1)
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY)
        shadowOf(tm).setSimOperator("310260")
        shadowOf(tm).setSimOperatorName("Carrier")

        val sim = PrefsStore.getSessionConfig(app)

        // The operator "310260" splits after three digits into MCC 310 and MNC 260.
        assertEquals("310", sim.simMcc)
        assertEquals("260", sim.simMnc)
        assertEquals("Carrier", sim.simProvider)
        assertEquals(1, PrefsStore.getSimCount(app))
        assertFalse(PrefsStore.isMultiSim(app))
        assertEquals("[[0,310,260,-1,5,7,-1,-16384,-32768,Carrier,1]]", PrefsStore.getSharedState(app).simSummary)
    }

    @Test
    fun twoSimsTakeTheDefaultDataSubscription() {
        shadowOf(tm).setActiveModemCount(2)
        shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY)
        shadowOf(tm).setSimState(1, TelephonyManager.SIM_STATE_READY)
        val subscriptions = app.getSystemService(SubscriptionManager::class.java)
        shadowOf(subscriptions).setActiveSubscriptionInfoList(listOf(sub(1, 0, "310", "260", "A"), sub(2, 1, "234", "15", "B")))
        ShadowSubscriptionManager.setActiveDataSubscriptionId(2)
        ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(1)
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1)

        val sims = PrefsStore.getSharedState(app)

        // Subscription 2 is the active data one and sits in slot 1, so slot 1 becomes the current
        // SIM and is addressed by subscription id.
        assertEquals(1, sims.currentSim.slotIndex)
        assertEquals("234", sims.currentSim.simMcc)
        assertTrue(sims.currentSim.useSubscriptionId)
        assertTrue(PrefsStore.isMultiSim(app))
        // Slot order; the data SIM scores 4, the voice and SMS SIM 1 + 2.
        assertEquals("[[0,310,260,1,5,3,0,0,A,A,1],[1,234,15,2,5,4,0,0,B,B,1]]", sims.simSummary)

        // Data moves to SIM 1, listed after SIM 2, which is in the last data SIM's slot: both stay.
        shadowOf(subscriptions).setActiveSubscriptionInfoList(listOf(sub(2, 1, "234", "15", "B"), sub(1, 0, "310", "260", "A")))
        ShadowSubscriptionManager.setActiveDataSubscriptionId(1)
        // refresh rereads the sources into the same object.
        sims.refresh(tm)
        // Slot 0 now scores 4 + 1 + 2 = 7 and slot 1 drops to 0; rows stay in slot order even
        // though the list order changed.
        assertEquals("[[0,310,260,1,5,7,0,0,A,A,1],[1,234,15,2,5,0,0,0,B,B,1]]", sims.simSummary)
    }

    @Test
    fun propertySimsKeepEachSlotsState() {
        ShadowSystemProperties.override("gsm.sim.state", "NOT_READY,ABSENT")
        // The five-digit "23415" splits into MCC 234 and the two-digit MNC 15.
        ShadowSystemProperties.override("gsm.sim.operator.numeric", "310260,23415")
        ShadowSystemProperties.override("gsm.sim.operator.alpha", "A,B")
        PhoneProperties.multiSimStateCache = -1
        val sims = SimManager(app)
        // With two slots, each comma-separated property is split into two values.
        sims.phoneCount = 2

        sims.loadLegacyProperties()

        // NOT_READY is state 6 and slot 1 keeps its own ABSENT (1).
        assertEquals("[[0,310,260,-1,6,0,-16384,-16384,A,-32768,0],[1,234,15,-1,1,0,-16384,-16384,B,-32768,0]]", sims.simSummary)
    }
}
