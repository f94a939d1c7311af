package com.tutelatechnologies.sdk.framework;

/** Holds the default configuration values in force. */
public class Defaults {
    public static DefaultValues values = new DefaultValues();
}
