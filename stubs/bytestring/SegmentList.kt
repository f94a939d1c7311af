// Stand-in for a renamed copy of okio's segmented byte string (package `bytestring`): byte
// segments and the position just past each one.
package bytestring

class SegmentList(val segments: Array<ByteArray>) {
    /** offsets[k] is the position just past segment k: segment sizes [3, 4, 3] give [3, 7, 10]. */
    val offsets: IntArray = segments.map { it.size }.runningReduce(Int::plus).toIntArray()
}
