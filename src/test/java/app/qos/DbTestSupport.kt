package app.qos

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionRecord
import java.util.concurrent.LinkedBlockingQueue

/** Points the SDK at this test's application and drops a database handle an earlier test left. */
fun openFreshDatabase(context: Context) {
    ConfigHolder.context = context
    ConfigHolder.databaseInstance = null
    ConfigHolder.helperInstance = null
    ConnectionRecord.reset()
}

/** Collects the export broadcasts (tusdk_6) the SDK sends from now on. */
fun exportBroadcasts(context: Context) = LinkedBlockingQueue<Intent>().also { queue ->
    BroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            queue.add(intent)
        }
    }, IntentFilter("tusdk_6"))
}
