package com.tutelatechnologies.sdk.framework;

/** The call state reading's status. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum s_2 {
    NOT_PERFORMED(-1);

    public final int code;

    s_2(int code) {
        this.code = code;
    }

    public int gF() {
        return code;
    }
}
