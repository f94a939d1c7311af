package e4

/** The physical channel config as one string, with its time. */
data class PhysicalChannelConfig(val configString: String? = null, val timestamp: Long? = null)
