/*
 * Drives the SDK's start and stop paths end to end under Robolectric, with a local
 * ConfigLookupServer answering the deployment-key lookups. Each test either points the stored
 * lookup URL at that server or sets the key state by hand. It then triggers enable, disable, key
 * handling or the job service, and asserts on the persisted state in "TUConfigurationV2", the
 * pending job and the registered receivers. Background work is awaited by waitFor, which runs the
 * main looper while it polls. tearDown turns the controller flag off, calls stopParts, closes the
 * server and stops Koin, so nothing one test started reaches the next.
 */
package app.qos

import android.Manifest
import android.app.job.IJobCallback
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobServiceEngine
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.telephony.TelephonyManager
import app.sdk.SdkCoordinator
import app.sdk.TutelaSdkWrapper
import com.tutelatechnologies.sdk.framework.CarrierType
import com.tutelatechnologies.sdk.framework.SdkController
import com.tutelatechnologies.sdk.framework.SessionStore
import com.tutelatechnologies.sdk.framework.TutelaSDKService
import com.tutelatechnologies.sdk.framework.u0_2
import com.tutelatechnologies.sdk.framework.w1_2
import com.tutelatechnologies.sdk.framework.ConfigHolder
import dsc.ConfigLookupServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ServiceStateBuilder
import org.robolectric.shadows.ShadowNetworkInfo
import java.lang.reflect.Proxy
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QosSdkStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ConfigLookupServer()

    @After
    fun tearDown() {
        SdkController.enabled = false
        u0_2.stopParts()
        server.close()
        stopKoin()
    }

    /**
     * Returns the SDK's job from the platform JobScheduler, or null when none is pending; this is
     * how the tests see whether a start is scheduled.
     */
    private fun pendingJob() = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(TutelaSDKService.JOB_ID)

    /**
     * Reads the persisted SDK state string, or null when none was written.
     */
    private fun state() = app.getSharedPreferences("TUConfigurationV2", 0).getString("tut_sdk_state", null)

    private fun waitFor(condition: () -> Boolean) {
        // Polls for at most 20 seconds. Each round idles the main looper so posted callbacks run,
        // then sleeps 50 ms to let background threads progress; the final assert fails the test if
        // the deadline came first.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(condition())
    }

    @Test
    fun enablingTheSdkEndsInTheRefusedKeyBroadcast() {
        // A null file name writes to the default preferences file, the same one getDefaultPref
        // reads.
        PrefsStore.writeStringPref(app, null, "DSCLookupUrl", server.url())
        val wrapper = GlobalContext.get().get<SdkCoordinator>().tutelaSdk as TutelaSdkWrapper
        // This main-looper manager's receiver map shows when the wrapper unregisters.
        val manager = BroadcastManager.getInstanceForLooper(app, Looper.getMainLooper())

        wrapper.enableSdk()

        // The wrapper's receiver leaving the manager marks the end of the key check, after which
        // the state is final.
        waitFor { !manager.receiverFilters.containsKey(wrapper.receiver) }
        assertEquals("INVALID_DEPLOYMENT_KEY", state())
        // The first check and one retry for each delay reached the server.
        assertEquals(3, server.lookups.size)
        assertTrue(server.lookups[0].contains("token=YOUR_TUTELA_API_KEY"))
        // The stored retry count, "2", agrees with the three lookups less the first check.
        assertEquals("2", PrefsStore.getDefaultPref(app, "DKRetryAttempts"))
        // The refusal reset the controller that the start task had made ready.
        assertFalse(w1_2.d)
        assertFalse(SdkController.ready)
        // A refused key is not kept as the last known key.
        assertEquals(null, PrefsStore.getLastKnownDeploymentKey(app))
    }

    @Test
    fun anAcceptedKeyRunsTheJobServiceWhichStartsTheSdk() {
        // Behind the check: the state an accepted key leaves, then what runs after it.
        SdkController.enabled = true
        PrefsStore.writeStringPref(app, null, "DSCLookupUrl", server.url())
        // The accepted key must leave the SDK's job pending with JobScheduler; that job is what
        // the rest of the test runs.
        DeploymentKeyChecker.onKeyAccepted(app, "accepted-key")
        val job = pendingJob()
        assertNotNull(job)

        val service = Robolectric.buildService(TutelaSDKService::class.java).create().get()
        // The service must expose a binder for the job scheduler to reach it.
        assertNotNull(service.onBind(Intent()))
        val finished = mutableListOf<Int>()
        // A dynamic proxy implements the job callback. It records the job id of each jobFinished
        // call and answers every boolean method with false and every other method with null, which
        // suits the void ones.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IJobCallback::class.java)) { _, method, args ->
            if (method.name == "jobFinished") finished += args[0] as Int
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IJobCallback
        // Attaching the proxy as the Binder's local interface makes the framework's lookup of the
        // callback through this binder return the proxy itself.
        val binder = Binder().apply { attachInterface(callback, IJobCallback.Stub.DESCRIPTOR) }
        (service.jobEngine as JobServiceEngine).onStartJob(jobParameters(binder))

        waitFor { finished.isNotEmpty() }
        // Exactly one jobFinished call is expected, for the SDK's own job id.
        assertEquals(listOf(TutelaSDKService.JOB_ID), finished)
        assertTrue(w1_2.started)
        assertTrue(u0_2.dscUpdateManager.isTimerActive())
        assertNotNull(u0_2.collectionTimer)
        // The session id may still be unset when the job finishes, so it is polled for separately.
        waitFor { SessionStore.getCurrentId() != null }
        assertTrue(ConnectivityReceiver.active)
        assertTrue(LocationHelper.receiverRegistered)
        assertTrue(ReportLogger.loggers["LogManager"] is LogManager)
        // The persisted state reaches STARTED asynchronously; after it does, the accepted key must
        // be the stored deployment key.
        waitFor { state() == "STARTED" }
        assertEquals("accepted-key", PrefsStore.getDeploymentKey(app))
    }

    @Test
    fun disablingTheSdkStopsAllThatItsStartSetGoing() {
        // Granting READ_PHONE_STATE and clearing TelephonyMonitor.instance lets the monitor
        // register anew against this test's TelephonyManager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        TelephonyMonitor.instance = null
        val tm = app.getSystemService(TelephonyManager::class.java)
        // The monitor's first service state, which it only takes note of, comes as it registers.
        shadowOf(tm).setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(0).build())
        SdkController.enabled = true
        // What an accepted key leaves: the job service's start, and the start job scheduled again.
        startSdk(app)
        u0_2.i("accepted-key", app, false)
        // The active connectivity receiver confirms the start took effect before the disable.
        assertTrue(ConnectivityReceiver.active)
        // Collects every "tusdk_7" broadcast; the checks after the disable expect this channel to
        // stay silent.
        val states = LinkedBlockingQueue<Intent>()
        BroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                states.add(intent)
            }
        }, IntentFilter("tusdk_7"))

        (GlobalContext.get().get<SdkCoordinator>().tutelaSdk as TutelaSdkWrapper).disableSdk()
        // Blocks until an empty task submitted after the disable has run, so work the disable
        // queued ahead of it on the scheduler has its turn before the state is read.
        TaskScheduler.submit {}.get()
        assertEquals("NOT_STARTED", state())

        // Disabling must cancel the pending job, drop the collection timer, turn off data usage
        // and unregister the connectivity receiver from the application.
        assertEquals(null, pendingJob())
        assertEquals(null, u0_2.collectionTimer)
        assertFalse(ConfigFlags.dataUsageAllowed)
        assertFalse(shadowOf(app).registeredReceivers.any { it.broadcastReceiver === ConnectivityReceiver.connectivityReceiver })
        // Neither a connectivity nor a service-state change to mobile is seen any more.
        val mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(mobile)
        // With both stored carriers reset to UNKNOWN, a mobile connection would count as a change
        // if anything still listened.
        ConnectivityReceiver.currentNetworkType = CarrierType.UNKNOWN
        ConfigHolder.lastCarrier = CarrierType.UNKNOWN
        // The mobile NetworkInfo travels in the "networkInfo" extra, as in the platform's
        // connectivity broadcast.
        app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra("networkInfo", mobile))
        shadowOf(tm).setServiceState(ServiceStateBuilder.newBuilder().setVoiceRegState(1).build())
        shadowOf(Looper.getMainLooper()).idle()
        // Half a second with no "tusdk_7" intent shows that neither change was reported.
        assertEquals(null, states.poll(500, TimeUnit.MILLISECONDS))
        // A start job that runs after the stop starts nothing.
        ServiceStartTask(Robolectric.buildService(TutelaSDKService::class.java).create().get()).run()
        // Run directly on a fresh service, the start task must neither reactivate the receiver nor
        // recreate the timer.
        assertFalse(ConnectivityReceiver.active)
        assertEquals(null, u0_2.collectionTimer)
    }

    @Test
    fun theServiceStopsWithoutAnAcceptedKey() {
        w1_2.d = false
        val service = Robolectric.buildService(TutelaSDKService::class.java).create().get()
        // Run synchronously, the start task must persist NOT_STARTED and make the service stop
        // itself.
        ServiceStartTask(service).run()
        assertEquals("NOT_STARTED", state())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aLocalKeyStartsOnlyWhenItWasAccepted() {
        val manager = Constants2.provider as SdkManager
        // Storing "lastKnownDKKey" marks "known" as a key accepted before.
        PrefsStore.writeStringPref(app, null, "lastKnownDKKey", "known")
        // Disabled, so the other key's check returns at once.
        SdkManager.handleLocalApiKey(manager, app, "other")
        // A different key only moves the state to CHECKING_DEPLOYMENT_KEY and schedules no job.
        assertEquals("CHECKING_DEPLOYMENT_KEY", state())
        assertEquals(null, pendingJob())

        SdkManager.handleLocalApiKey(manager, app, "known")
        // The remembered key is accepted at once and the start job is scheduled.
        assertEquals("DEPLOYMENT_KEY_ACCEPTED", state())
        assertNotNull(pendingJob())
    }

    @Test
    fun theKeyBroadcastRetryCountsItsAttempts() {
        val retry = DkRetryRunnable(Constants2.provider as SdkManager,
            ServiceConfig(app, "SdkDeploymentKeyStatusExtra", "false", false, null, false))
        // Each run counts one attempt in the default preferences, so two runs leave "2".
        retry.run()
        retry.run()
        assertEquals("2", PrefsStore.getDefaultPref(app, "GetDKFromKeyRetryAttempts"))
        PrefsStore.writeStringPref(app, null, "GetDKFromKeyRetryAttempts", "x")
        retry.run()
        // A count that does not parse as a number is left as it is, neither reset nor incremented.
        assertEquals("x", PrefsStore.getDefaultPref(app, "GetDKFromKeyRetryAttempts"))
    }

    /** JobParameters has no public constructor: fill the widest one with the callback and the job id. */
    private fun jobParameters(callback: IBinder): JobParameters {
        // Choosing by parameter count picks one constructor without naming its signature.
        val constructor = JobParameters::class.java.declaredConstructors.maxByOrNull { it.parameterCount }!!
        var idSet = false
        val args = constructor.parameterTypes.map {
            when {
                it == IBinder::class.java -> callback
                // The first int parameter receives the job id, which assumes it is the job id
                // slot; every later int gets 0.
                it == Int::class.javaPrimitiveType && !idSet -> { idSet = true; TutelaSDKService.JOB_ID }
                it == Int::class.javaPrimitiveType -> 0
                it == Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        // The constructor is not public, so access checks must be lifted before calling it.
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray()) as JobParameters
    }
}
