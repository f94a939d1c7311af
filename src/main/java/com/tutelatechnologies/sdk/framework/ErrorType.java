/*
 * Defines only the NOT_PERFORMED -1 and ERROR -2 codes; getCode returns the public code field.
 */
package com.tutelatechnologies.sdk.framework;

/** A test's error status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ErrorType {
    NOT_PERFORMED(-1),
    ERROR(-2);

    public final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
