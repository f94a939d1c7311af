/*
 * Process importance as a coded enum; getCode returns the stored code, not the ordinal.
 */
package com.tutelatechnologies.sdk.framework;

/** The app's process importance. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum AppImportance {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    FOREGROUND(1),
    BACKGROUND(2);

    public final int code;

    AppImportance(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
