package com.tutelatechnologies.sdk.framework;

/** The SDK runtime under its short name; see {@link FallbackManager}. */
public class u0_2 extends FallbackManager {
}
