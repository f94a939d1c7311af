package e4

/** The GSM, CDMA and EVDO signal readings. */
data class SignalStrengthInfo(
    val gsmSignalStrength: Int? = null,
    val gsmBitErrorRate: Int? = null,
    val cdmaDbm: Int? = null,
    val cdmaEcio: Int? = null,
    val evdoDbm: Int? = null,
    val evdoEcio: Int? = null,
    val evdoSnr: Int? = null,
    val signalStrengthString: String? = null,
    val time: Long? = null
)
