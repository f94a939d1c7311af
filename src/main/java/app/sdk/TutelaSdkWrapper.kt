/*
 * Manages the second SDK through the TutelaSdkManager taken from Constants2.provider and a single
 * DeploymentKeyReceiver held in receiver. enableSdk registers that receiver for the deployment key
 * broadcast and then calls init on the manager. disableSdk unregisters the same receiver,
 * schedules a StartTask and clears keyRequestInProgress. The version string and the enabled state
 * are fixed values, and initSdk does nothing.
 */
package app.sdk

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import app.log.AppLog
import app.qos.BroadcastManager
import app.qos.CheckException
import app.qos.Constants2
import app.qos.StartTask
import app.qos.TaskScheduler
import app.qos.TutelaSdkManager

/**
 * Wrapper for Tutela SDK.
 * Registers a receiver for the deployment key and initializes the SDK.
 *
 * @param context The Android context.
 *
 * @constructor Creates a new TutelaSdkWrapper instance.
 *
 */

class TutelaSdkWrapper(
    val context: Context
) : SdkWrapper {
    val statusMessage: String = "Not yet implemented"

    val enabled: Boolean = true

    /**
     * One receiver instance is shared by enableSdk and disableSdk, so unregistering removes
     * exactly the receiver that was registered.
     */
    val receiver: BroadcastReceiver = DeploymentKeyReceiver()

    override fun getSdkVersion(): String = statusMessage

    override fun disableSdk() {
        // The cast throws ClassCastException when the provider is not a TutelaSdkManager.
        val sdkManager = Constants2.provider as TutelaSdkManager
        val context = context.applicationContext

        if (context !is Application) {
            throw CheckException("Context passed into SDK is missing or not an application context.")
        }

        // The deployment key receiver that enableSdk registered stops listening.
        BroadcastManager.getInstanceForLooper(context, context.mainLooper)?.unregisterReceiver(receiver)
        TaskScheduler.schedule(StartTask(sdkManager, context))
        sdkManager.keyRequestInProgress = false
    }

    override fun enableSdk() {
        val intentFilter = IntentFilter("SdkDeploymentKeyBroadcast")
        val provider = Constants2.provider as TutelaSdkManager
        val contextApp: Context? = context.applicationContext

        // Registers the deployment key receiver on the SDK's broadcast manager
        if (contextApp == null || receiver == null) {
            throw RuntimeException(
                "All arguments must be initialized: Context is null:=" +
                    (if (contextApp == null) "true" else "false") +
                    " BroadcastReceiver is null:=" +
                    (if (receiver == null) "true" else "false") +
                    " IntentFilter is null:=false"
            )
        }
        BroadcastManager.getInstanceForLooper(contextApp, contextApp.applicationContext.mainLooper)
            ?.registerReceiver(receiver, intentFilter)

        try {
            val contextApplication = context.applicationContext
            // Any exception from init is logged instead of thrown, so the receiver stays
            // registered even when startup fails.
            provider.init("YOUR_TUTELA_API_KEY", contextApplication)
        } catch (e: Exception) {
            AppLog.logError("TutelaSdk", "Error starting Tutela Sdk", e)
        }
    }

    /**
     * Always true, whatever enable or disable calls were made.
     */
    override fun isSdkEnabled(): Boolean = enabled

    override fun initSdk() {}
}
