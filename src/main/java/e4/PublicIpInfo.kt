package e4

/** The last public IP address (or addresses) seen. */
data class PublicIpInfo(
    val lastPublicIp: String? = null,
    val lastPublicIpTimestamp: Long? = null,
    val lastPublicIps: String? = null
)
