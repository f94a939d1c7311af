/*
 * Codes the app standby bucket from ACTIVE 1 to RESTRICTED 5, next to the three shared status
 * codes; unlike its neighbours, it returns its number through getValue.
 */
package com.tutelatechnologies.sdk.framework;

/** The app standby bucket. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ErrorCode {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    ERROR(-2),
    ACTIVE(1),
    WORKING_SET(2),
    FREQUENT(3),
    RARE(4),
    RESTRICTED(5);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
