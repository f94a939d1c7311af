/*
 * Shared helpers for the database and export tests: one resets the SDK's static database state,
 * one listens for export broadcasts, and one starts the SDK as an accepted deployment would.
 */
package app.qos

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionRecord
import com.tutelatechnologies.sdk.framework.u0_2
import com.tutelatechnologies.sdk.framework.w1_2
import java.util.concurrent.LinkedBlockingQueue

/** Points the SDK at this test's application and drops a database handle an earlier test left. */
fun openFreshDatabase(context: Context) {
    ConfigHolder.context = context
    // Both cached handles are cleared after the context is set, so the next
    // ConfigHolder.getDatabase() works with this test's context instead of a handle made for an
    // earlier application.
    ConfigHolder.databaseInstance = null
    ConfigHolder.helperInstance = null
    ConnectionRecord.reset()
}

/** Collects the export broadcasts (tusdk_6) the SDK sends from now on. */
fun exportBroadcasts(context: Context) = LinkedBlockingQueue<Intent>().also { queue ->
    BroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The queue is unbounded and add never blocks, so every broadcast is kept while a test
            // polls it with a timeout.
            queue.add(intent)
        }
    }, IntentFilter("tusdk_6"))
}

/**
 * The SDK start behind an accepted key, as the job service runs it: the key kept, with a
 * configuration that stays valid for an hour (so no lookup runs).
 */
fun startSdk(app: Application) {
    PrefsStore.writeDefaultPref(app, "DeploymentKey", "accepted-key")
    // The expiry is stored as a string in seconds: the current time in ms divided by 1000, plus
    // 3600 for one hour.
    PrefsStore.writeDefaultPref(app, "LastDSCExpiryTime", (System.currentTimeMillis() / 1000 + 3600).toString())
    w1_2.d = true
    u0_2.i("accepted-key", app, true)
}
