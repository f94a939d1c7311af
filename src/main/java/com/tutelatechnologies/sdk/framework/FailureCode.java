/*
 * Defines only the NOT_PERFORMED -1 and ERROR -2 codes; getCode returns the public code field.
 */
package com.tutelatechnologies.sdk.framework;

/** A test's failure status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum FailureCode {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    FailureCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
