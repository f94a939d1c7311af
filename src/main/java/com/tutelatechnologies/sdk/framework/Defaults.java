package com.tutelatechnologies.sdk.framework;

/** Holds the default configuration values in force. */
public class Defaults {
    public static DefaultValues values = new DefaultValues();

    /** A playback's details before it was measured, and while details are off. */
    public static final String defaultDetails = "-16384";
    /** A measured playback's details until they are filled in. */
    public static final String detailsPlaceholder = "-32768";
}
