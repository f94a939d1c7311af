// Stand-in for the primary data-collection SDK (outside code): runs the task a bundle names and
// reports it to its task listeners.
package sdk.task

import android.content.Context
import android.os.Bundle
import com.opensignal.sdk.data.task.a_2
import sdk.api.CollectionSdk
import sdk.util.BundleUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class SdkTaskRunner private constructor() {
    private val listeners = CopyOnWriteArrayList<TaskListener>()
    private val jobIds = AtomicInteger()

    fun addTaskListener(listener: TaskListener) {
        listeners.add(listener)
    }

    fun execute(context: Context, bundle: Bundle) {
        val type = BundleUtils.getEnum(bundle, "EXECUTION_TYPE", a_2::class.java)
        val taskId = type?.name ?: "UNKNOWN"
        val jobId = jobIds.incrementAndGet().toString()
        listeners.forEach { it.onTaskStarted(taskId) }
        when (type) {
            a_2.ENABLE_SDK -> {
                setDataCollectionEnabled(context, true)
                listeners.forEach { it.onTaskCompleted(taskId, jobId, "enabled") }
            }
            null -> listeners.forEach { it.onTaskFailed(taskId, jobId, "No EXECUTION_TYPE in bundle") }
        }
    }

    fun setDataCollectionEnabled(context: Context, enabled: Boolean) {
        CollectionSdk.prefs(context).edit().putBoolean(CollectionSdk.KEY_COLLECTION, enabled).apply()
    }

    interface TaskListener {
        fun onTaskStarted(taskId: String)
        fun onTaskCompleted(taskId: String, jobId: String, result: String?)
        fun onTaskFailed(taskId: String, jobId: String, error: String)
    }

    companion object {
        @JvmStatic
        val instance = SdkTaskRunner()
    }
}
