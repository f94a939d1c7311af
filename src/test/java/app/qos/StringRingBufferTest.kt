/*
 * Tests StringRingBuffer's capacity of ten and its reset on drain. Twelve pushes keep only the
 * last ten, in push order, and a drain after the buffer wraps must leave the next drain with only
 * what was pushed after it.
 */
package app.qos

import org.junit.Assert.assertEquals
import org.junit.Test

class StringRingBufferTest {
    @Test
    fun keepsTheLastTenLinesAndStartsAfreshAfterADrain() {
        val buffer = StringRingBuffer()
        (1..12).forEach { buffer.push("line $it") }
        assertEquals((3..12).map { "line $it" }, buffer.drainAll())

        // Eleven pushes wrap the buffer; the next drain must not carry the wrap over.
        (1..11).forEach { buffer.push("old $it") }
        buffer.drainAll()
        buffer.push("new")
        assertEquals(listOf("new"), buffer.drainAll())
    }
}
