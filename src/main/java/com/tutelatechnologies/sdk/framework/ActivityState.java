/*
 * Maps cell connection values onto an enum whose own codes differ from those values.
 */
package com.tutelatechnologies.sdk.framework;

/** A cell's connection status (CellInfo.CONNECTION_*). UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ActivityState {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    ERROR(-2),
    NONE(1),
    PRIMARY_SERVING(2),
    SECONDARY_SERVING(3);

    public final int code;

    ActivityState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Takes a CellInfo.CONNECTION_* value: 0 none, 1 primary, 2 secondary; others give UNKNOWN. */
    public static ActivityState fromCode(int connectionStatus) {
        // This depends on the order of declaration: 0 gives values()[3], which is NONE; 1 gives
        // PRIMARY_SERVING; 2 gives SECONDARY_SERVING. -1 or 3 give UNKNOWN. Reordering the
        // constants would break the mapping.
        return connectionStatus >= 0 && connectionStatus <= 2 ? values()[connectionStatus + 3] : UNKNOWN;
    }
}
