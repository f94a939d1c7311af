/*
 * Forwards each task callback it receives, unchanged, to the single TaskEventListener held in
 * listener. While listener is null, events are dropped. Only one listener is held, so setting a
 * new one replaces the previous one. The nested listener interface takes nullable strings where
 * TaskCallback passes non-null ones, so every argument can be forwarded as it is.
 */
package app.task.relay

import app.task.service.SdkServiceDataSource
import app.task.service.TaskCallback

/**
 * Relays SDK Service Task Events.
 *
 * Acts as a bridge between the SDK's TaskCallbacks and a specific TaskEventListener.
 */
class TaskEventRelay(
    val sdkServiceDataSource: SdkServiceDataSource<TaskCallback>,
) : TaskCallback, SdkServiceDataSource.Listener {

    /**
     * Each callback reads this with ?., so once it is set to null, later events are ignored.
     */
    var listener: TaskEventListener? = null

    override fun onTaskStarted(taskId: String) {
        listener?.onTaskStarted(taskId)
    }

    override fun onTaskFailed(taskId: String, jobId: String, error: String) {
        listener?.onTaskFailed(taskId, jobId, error)
    }

    override fun onTaskProgress(taskId: String, taskProgress: String?) {
        listener?.onTaskProgress(taskId, taskProgress)
    }

    override fun onTaskPaused(taskId: String, jobId: String, taskPauseDetails: String?) {
        listener?.onTaskPaused(taskId, jobId, taskPauseDetails)
    }

    override fun onTasksCleared() {
        listener?.onTasksCleared()
    }

    override fun onTaskCompleted(taskId: String, jobId: String, taskResult: String?) {
        listener?.onTaskCompleted(taskId, jobId, taskResult)
    }

    override fun onStart(taskId: String) {
        listener?.onStart(taskId)
    }

    interface TaskEventListener {
        fun onStart(taskId: String?)
        fun onTaskStarted(taskId: String?)
        fun onTaskFailed(taskId: String?, jobId: String?, error: String?)
        fun onTaskProgress(taskId: String?, taskProgress: String?)
        fun onTaskPaused(taskId: String?, jobId: String?, taskPauseDetails: String?)
        fun onTasksCleared()
        fun onTaskCompleted(taskId: String?, jobId: String?, taskResult: String?)
    }
}
