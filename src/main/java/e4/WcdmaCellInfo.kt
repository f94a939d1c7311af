package e4

/** A WCDMA cell's identity and signal. */
data class WcdmaCellInfo(
    val cid: Int? = null,
    val lac: Int? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val psc: Int? = null,
    val uarfcn: Int? = null,
    val asu: Int? = null,
    val dbm: Int? = null,
    val level: Int? = null
)
