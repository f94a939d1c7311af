package e4

/** The device's eSIM state. */
data class EsimInfo(
    val enabled: Boolean? = null,
    val osVersion: String? = null,
    val cardIdForDefaultEuicc: Int? = null
)
