package com.tutelatechnologies.sdk.framework;

/** The QoS SDK's default configuration values. */
public class DefaultValues {

    /** Whether playback records carry their details. */
    public boolean detailsEnabled;
}
