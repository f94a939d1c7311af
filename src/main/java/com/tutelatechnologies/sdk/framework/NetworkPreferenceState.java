/*
 * Codes the device's preferred network mode. Each setting value is shifted up by one, so 0, -1 and
 * -2 stay free for UNKNOWN, NOT_PERFORMED and ERROR.
 */
package com.tutelatechnologies.sdk.framework;

/** The network preference. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum NetworkPreferenceState {
    NOT_PERFORMED(-1),
    ERROR(-2),
    UNKNOWN(0),
    // The preferred_network_mode setting's values 0 to 33, each coded as the value plus one.
    WCDMA_PREF(1), GSM_ONLY(2), WCDMA_ONLY(3), GSM_UMTS(4), CDMA(5), CDMA_NO_EVDO(6), EVDO_NO_CDMA(7),
    GLOBAL(8), LTE_CDMA_EVDO(9), LTE_GSM_WCDMA(10), LTE_CDMA_EVDO_GSM_WCDMA(11), LTE_ONLY(12),
    LTE_WCDMA(13), TDSCDMA_ONLY(14), TDSCDMA_WCDMA(15), LTE_TDSCDMA(16), TDSCDMA_GSM(17),
    LTE_TDSCDMA_GSM(18), TDSCDMA_GSM_WCDMA(19), LTE_TDSCDMA_WCDMA(20), LTE_TDSCDMA_GSM_WCDMA(21),
    TDSCDMA_CDMA_EVDO_GSM_WCDMA(22), LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(23), NR_ONLY(24), NR_LTE(25),
    NR_LTE_CDMA_EVDO(26), NR_LTE_GSM_WCDMA(27), NR_LTE_CDMA_EVDO_GSM_WCDMA(28), NR_LTE_WCDMA(29),
    NR_LTE_TDSCDMA(30), NR_LTE_TDSCDMA_GSM(31), NR_LTE_TDSCDMA_WCDMA(32), NR_LTE_TDSCDMA_GSM_WCDMA(33),
    NR_LTE_TDSCDMA_CDMA_EVDO_GSM_WCDMA(34);

    public final int code;

    NetworkPreferenceState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Takes a preferred_network_mode value; an unlisted one gives UNKNOWN. */
    public static NetworkPreferenceState fromCode(int mode) {
        // Example: mode 9 matches code 10, LTE_GSM_WCDMA. The mode >= 0 test keeps -2 from
        // matching NOT_PERFORMED's -1 and -3 from matching ERROR's -2. A mode of 34 or more
        // matches nothing, so each of these gives UNKNOWN.
        for (NetworkPreferenceState state : values()) {
            if (state.code == mode + 1 && mode >= 0) return state;
        }
        return UNKNOWN;
    }
}
