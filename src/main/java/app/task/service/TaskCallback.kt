/*
 * Six event hooks that implementers must all handle; SdkServiceDataSource forwards only started,
 * completed and failed.
 */
package app.task.service

/** The primary SDK's task events. */
interface TaskCallback {
    fun onTaskStarted(taskId: String)
    fun onTaskFailed(taskId: String, jobId: String, error: String)
    fun onTaskProgress(taskId: String, taskProgress: String?)
    fun onTaskPaused(taskId: String, jobId: String, taskPauseDetails: String?)
    fun onTasksCleared()
    fun onTaskCompleted(taskId: String, jobId: String, taskResult: String?)
}
