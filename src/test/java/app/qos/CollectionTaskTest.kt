package app.qos

import com.tutelatechnologies.sdk.framework.ConfigHolder
import com.tutelatechnologies.sdk.framework.Defaults
import com.tutelatechnologies.sdk.framework.u0_2
import org.junit.Assert.assertEquals
import org.junit.Test

class CollectionTaskTest {

    @Test
    fun oneCollectionRunsEachTickAndItsIntervalIsDrawnAnew() {
        u0_2.b = 0; u0_2.c = 0; u0_2.d_4 = 0; u0_2.e = 2147483646
        u0_2.r = 1; u0_2.q = 1; u0_2.s = 1; u0_2.t = 1
        Defaults.values.throughputMin = 3; Defaults.values.throughputMax = 3
        Defaults.values.serverResponseMin = 5; Defaults.values.serverResponseMax = 5
        val task = CollectionTask(true, true, true, false)

        task.run()
        // Throughput ran and took its new interval; server response and passive waited.
        assertEquals(3, u0_2.r)
        assertEquals(4, u0_2.b)
        assertEquals(1, u0_2.q)
        assertEquals(1, u0_2.c)
        // The passive counter was reset from its limit before counting on.
        assertEquals(1, u0_2.e)

        task.run()
        // Throughput is not due, so server response runs this tick.
        assertEquals(5, u0_2.q)
        assertEquals(6, u0_2.c)
        assertEquals(5, u0_2.b)
    }
}
