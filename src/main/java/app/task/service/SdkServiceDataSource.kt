/*
 * Each instance subscribes itself to SdkTaskRunner.instance when it is built. It passes starts to
 * listeners and callbacks, and completions and failures to callbacks only.
 */
package app.task.service

import sdk.task.SdkTaskRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the primary SDK's task events, as [SdkTaskRunner] reports them, to the registered
 * callbacks, and each task's start to the registered listeners.
 */
class SdkServiceDataSource<T : TaskCallback> : SdkTaskRunner.TaskListener {

    val callbacks = CopyOnWriteArrayList<T>()
    val listeners = CopyOnWriteArrayList<Listener>()

    init {
        SdkTaskRunner.instance.addTaskListener(this)
    }

    fun register(callback: T, listener: Listener) {
        // Duplicates are kept, so registering the same callback twice delivers each event to it
        // twice.
        callbacks.add(callback)
        listeners.add(listener)
    }

    override fun onTaskStarted(taskId: String) {
        // Listeners hear of a start before callbacks do. The copy-on-write lists let code register
        // during a dispatch without changing the pass already under way.
        listeners.forEach { it.onStart(taskId) }
        callbacks.forEach { it.onTaskStarted(taskId) }
    }

    override fun onTaskCompleted(taskId: String, jobId: String, result: String?) {
        callbacks.forEach { it.onTaskCompleted(taskId, jobId, result) }
    }

    override fun onTaskFailed(taskId: String, jobId: String, error: String) {
        callbacks.forEach { it.onTaskFailed(taskId, jobId, error) }
    }

    interface Listener {
        fun onStart(taskId: String)
    }
}
