/*
 * Runs the primary SDK's task runner directly inside the SpeedTestApplication that Robolectric
 * creates, and checks that its task events reach the listener set on the application's
 * TaskEventRelay. A bundle naming ENABLE_SDK and then an empty bundle are executed back to back.
 * The recorded order shows start, started and then completed or failed for each task, with UNKNOWN
 * as the task id when no EXECUTION_TYPE is given.
 */
package app.task.relay

import android.os.Bundle
import com.opensignal.sdk.data.task.a_2
import meteor.test.and.grade.internet.connection.speed.SpeedTestApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.task.SdkTaskRunner
import sdk.util.BundleUtils

@RunWith(RobolectricTestRunner::class)
class TaskEventRelayTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun primarySdkTaskEventsReachTheListener() {
        val app = RuntimeEnvironment.getApplication() as SpeedTestApplication
        val events = mutableListOf<String>()
        app.taskEventRelay.listener = object : TaskEventRelay.TaskEventListener {
            override fun onStart(taskId: String?) { events += "start $taskId" }
            override fun onTaskStarted(taskId: String?) { events += "started $taskId" }
            override fun onTaskFailed(taskId: String?, jobId: String?, error: String?) { events += "failed $taskId" }
            override fun onTaskProgress(taskId: String?, taskProgress: String?) {}
            override fun onTaskPaused(taskId: String?, jobId: String?, taskPauseDetails: String?) {}
            override fun onTasksCleared() {}
            override fun onTaskCompleted(taskId: String?, jobId: String?, taskResult: String?) { events += "completed $taskId" }
        }

        val bundle = Bundle()
        BundleUtils.putEnum(bundle, "EXECUTION_TYPE", a_2.ENABLE_SDK)
        SdkTaskRunner.instance.execute(app, bundle)
        // An empty bundle carries no EXECUTION_TYPE; the expected events show this as task UNKNOWN
        // ending in failure rather than completion.
        SdkTaskRunner.instance.execute(app, Bundle())

        assertEquals(listOf("start ENABLE_SDK", "started ENABLE_SDK", "completed ENABLE_SDK",
            "start UNKNOWN", "started UNKNOWN", "failed UNKNOWN"), events)
    }
}
