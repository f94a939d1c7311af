/*
 * A status enum with two constants: getCode gives 0 for UNKNOWN and -1 for NOT_PERFORMED.
 */
package com.tutelatechnologies.sdk.framework;

/** A cell's reading status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum CellStatus {
    UNKNOWN(0),
    NOT_PERFORMED(-1);

    public final int code;

    CellStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
