/*
 * Pairs each reason mobile data can be off for with two numbers: the SDK's own code, and the
 * platform reason value, which is always one less than the code.
 */
package com.tutelatechnologies.sdk.framework;

/** The reasons mobile data can be disabled for, with TelephonyManager's DATA_ENABLED_REASON_* values. */
public enum DataDisabledReason {
    USER(1, 0),
    POLICY(2, 1),
    CARRIER(3, 2),
    THERMAL(4, 3);

    public final int code;
    public final int reason;

    DataDisabledReason(int code, int reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    public int getReason() {
        return reason;
    }
}
