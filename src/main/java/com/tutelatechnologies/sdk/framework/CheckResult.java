/*
 * Yes/no answers as codes: getValue gives 1 for NO and 2 for YES, not a boolean.
 */
package com.tutelatechnologies.sdk.framework;

/** The answer of a yes/no check. UNKNOWN is 0, NOT_PERFORMED -1 and ERROR -2. */
public enum CheckResult {
    NOT_PERFORMED(-1),
    ERROR(-2),
    NO(1),
    YES(2);

    public final int code;

    CheckResult(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
