/*
 * Gives the SDK one shared, replaceable DefaultValues instance, the starting test type, and the
 * details marker strings.
 */
package com.tutelatechnologies.sdk.framework;

/** Holds the default configuration values in force. */
public class Defaults {
    /**
     * Static and not final, so code may swap in a new instance; each reader sees whichever object
     * the field holds when it reads it.
     */
    public static DefaultValues values = new DefaultValues();
    /** The test type a configuration starts from. */
    public static final TestType testType = TestType.CONTINUOUS_TEST;

    /** A list of count copies of value: encode(2, "-1") gives "[-1,-1]". */
    public static String encode(int count, String value) {
        // Collections.nCopies rejects a negative count with IllegalArgumentException, and a count
        // of 0 gives "[]".
        return FeatureFlags.listToString(java.util.Collections.nCopies(count, value));
    }
    /** A playback's details before it was measured, and while details are off. */
    public static final String defaultDetails = "-16384";
    /** A measured playback's details until they are filled in. */
    public static final String detailsPlaceholder = "-32768";
}
