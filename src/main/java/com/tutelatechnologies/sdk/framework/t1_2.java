package com.tutelatechnologies.sdk.framework;

/** The shared helpers under their short name; see {@link FeatureFlags}. */
public class t1_2 extends FeatureFlags {

    /** Whether Wi-Fi connection delays are reported; otherwise they go out as -16384. */
    public static volatile boolean g = true;

    public static String j(Object[] values) {
        return listToString(java.util.Arrays.asList(values));
    }
}
