package com.tutelatechnologies.sdk.framework;

/** The default values under their short name; see {@link Defaults}. */
public class y0_2 extends Defaults {
    /** The test type a configuration starts from. */
    public static final TestType a = TestType.CONTINUOUS_TEST;
}
