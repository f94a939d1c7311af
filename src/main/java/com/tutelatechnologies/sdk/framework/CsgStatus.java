/*
 * Closed subscriber group status codes; getCode returns the same number as the public code field,
 * for example 2 for CSG_RESTRICTED.
 */
package com.tutelatechnologies.sdk.framework;

/** A cell's closed subscriber group status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum CsgStatus {
    CSG_NOT_PERFORMED(-1),
    CSG_NOT_RESTRICTED(1),
    CSG_RESTRICTED(2);

    public final int code;

    CsgStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
