/*
 * Drives CollectionTask.run over the shared static counters and intervals in u0_2 and the min and
 * max bounds in Defaults.values. Because that state lives for the whole process, every field the
 * run reads is set before the task is built. Each tick advances the counters, only one due
 * collection runs, and that collection draws its next interval from its bounds.
 */
package app.qos

import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.u0_2
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectionTaskTest {

    @Test
    fun oneCollectionRunsEachTickAndItsIntervalIsDrawnAnew() {
        // passiveCount starts one below Int.MAX_VALUE, so the first tick reaches the limit and
        // resets the counter.
        u0_2.throughputCount = 0; u0_2.serverResponseCount = 0; u0_2.videoCount = 0; u0_2.passiveCount = 2147483646
        u0_2.throughputInterval = 1; u0_2.serverResponseInterval = 1; u0_2.videoInterval = 1; u0_2.passiveInterval = 1
        // Equal min and max fix the drawn interval at 3 for throughput and 5 for server response.
        Defaults.values.throughputMin = 3; Defaults.values.throughputMax = 3
        Defaults.values.serverResponseMin = 5; Defaults.values.serverResponseMax = 5
        val task = CollectionTask(true, true, true, false)

        task.run()
        // Throughput ran and took its new interval; server response and passive waited.
        assertEquals(3, u0_2.throughputInterval)
        // From 0 the throughput count ends at 4 after running, and on the next tick it only steps
        // by one, to 5.
        assertEquals(4, u0_2.throughputCount)
        assertEquals(1, u0_2.serverResponseInterval)
        assertEquals(1, u0_2.serverResponseCount)
        // The passive counter was reset from its limit before counting on.
        assertEquals(1, u0_2.passiveCount)

        task.run()
        // Throughput is not due, so server response runs this tick.
        assertEquals(5, u0_2.serverResponseInterval)
        assertEquals(6, u0_2.serverResponseCount)
        assertEquals(5, u0_2.throughputCount)
    }
}
