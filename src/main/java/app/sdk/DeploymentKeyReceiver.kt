/*
 * Receives the deployment key status broadcast and then removes itself from the looper-bound
 * BroadcastManager, so each registration handles one delivery. TutelaSdkWrapper.enableSdk
 * registers it.
 */
package app.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.log.AppLog
import app.qos.BroadcastManager

/**
 * BroadcastReceiver to listen for Tutela SDK deployment key status.
 * Unregisters itself after receiving the status broadcast.
 */
class DeploymentKeyReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            intent.getBooleanExtra("SdkDeploymentKeyStatusExtra", false)
        }catch (e: Exception) {
            // A failure while reading the extra is logged under the SDK tag and does not stop the
            // unregister step below.
            AppLog.logException("TutelaSdk", e)
        }
        if (context == null) {
            throw RuntimeException(
                "All arguments must be initialized: Context is null:=" +
                    (if (context == null) "true" else "false") +
                    " BroadcastReceiver is null:=false"
            )
        }
        // Uses the application context's main looper, the same one used when registering; a null
        // manager skips unregistering.
        BroadcastManager.getInstanceForLooper(context, context.applicationContext.mainLooper)
            ?.unregisterReceiver(this)
    }
}
