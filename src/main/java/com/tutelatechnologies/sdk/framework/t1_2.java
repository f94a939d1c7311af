package com.tutelatechnologies.sdk.framework;

/** The shared helpers under their short name; see {@link FeatureFlags}. */
public class t1_2 extends FeatureFlags {
}
