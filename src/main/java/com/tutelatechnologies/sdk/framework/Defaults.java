package com.tutelatechnologies.sdk.framework;

/** Holds the default configuration values in force. */
public class Defaults {
    public static DefaultValues values = new DefaultValues();

    /** A list of count copies of value: encode(2, "-1") gives "[-1,-1]". */
    public static String encode(int count, String value) {
        return FeatureFlags.listToString(java.util.Collections.nCopies(count, value));
    }
}
