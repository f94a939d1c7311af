package app.qos

import android.content.Context
import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.ConnectionRecord

/** Points the SDK at this test's application and drops a database handle an earlier test left. */
fun openFreshDatabase(context: Context) {
    ConfigHolder.context = context
    ConfigHolder.databaseInstance = null
    ConfigHolder.helperInstance = null
    ConnectionRecord.reset()
}
