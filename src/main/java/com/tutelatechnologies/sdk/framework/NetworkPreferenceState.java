package com.tutelatechnologies.sdk.framework;

/** The network preference. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum NetworkPreferenceState {
    NOT_PERFORMED(-1);

    public final int code;

    NetworkPreferenceState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
