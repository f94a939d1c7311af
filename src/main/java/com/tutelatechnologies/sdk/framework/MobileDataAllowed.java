/*
 * Codes mobile data as ALLOWED 1 or NOT_ALLOWED 2, next to NOT_PERFORMED -1 and ERROR -2; getCode
 * returns the code field.
 */
package com.tutelatechnologies.sdk.framework;

/** Whether mobile data is allowed. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum MobileDataAllowed {
    NOT_PERFORMED(-1),
    ERROR(-2),
    ALLOWED(1),
    NOT_ALLOWED(2);

    public final int code;

    MobileDataAllowed(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
