package e4

/** A UDPP test's name and its events. */
data class UdppReport(val testName: String, val events: String)
