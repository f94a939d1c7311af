/*
 * Lists the reasons a media URL lookup can end without a URL, each with a fixed code read through
 * code or getCode.
 */
package com.tutelatechnologies.sdk.framework;

/** Why a media URL could not be resolved. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ResolverError {
    NOT_PERFORMED(-1),
    READ_EXCEPTION(1),
    UNABLE_TO_EXTRACT_URL(2);

    public final int code;

    ResolverError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
