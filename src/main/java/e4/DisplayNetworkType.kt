package e4

/** The displayed network type and its override. */
data class DisplayNetworkType(
    val networkType: Int? = null,
    val overrideNetworkType: Int? = null,
    val updateTime: Long? = null
)
