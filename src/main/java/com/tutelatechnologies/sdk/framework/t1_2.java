package com.tutelatechnologies.sdk.framework;

import java.util.concurrent.ThreadLocalRandom;

/** The shared helpers under their short name; see {@link FeatureFlags}. */
public class t1_2 extends FeatureFlags {

    /** A value drawn evenly from min to max, both included; min when the range is empty. */
    public static int Q(int min, int max) {
        return max <= min ? min : ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
