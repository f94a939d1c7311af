/*
 * A coded NR status; ServiceStateParser maps NR state 3 to CONNECTED, whose code is 1.
 */
package com.tutelatechnologies.sdk.framework;

/** NR connection status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum ConnectionStatus {
    UNKNOWN(0),
    NOT_PERFORMED(-1),
    CONNECTED(1);

    public final int code;

    ConnectionStatus(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
