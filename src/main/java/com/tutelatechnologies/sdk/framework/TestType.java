/*
 * Fixes each continuous test's transfer sizes in two final fields, read directly by callers.
 */
package com.tutelatechnologies.sdk.framework;

/**
 * The QoS test types. The sized continuous tests carry their download and upload sizes in
 * kilobytes in their names; the plain continuous test moves 50 kB each way.
 */
public enum TestType {
    CONTINUOUS_TEST(50, 50),
    CONTINUOUS_TEST_100_50(100, 50),
    CONTINUOUS_TEST_1000_50(1000, 50);

    /**
     * CONTINUOUS_TEST_1000_50, for example, downloads 1000 kB and uploads 50 kB.
     */
    public final int downloadKb;
    public final int uploadKb;

    TestType(int downloadKb, int uploadKb) {
        this.downloadKb = downloadKb;
        this.uploadKb = uploadKb;
    }
}
