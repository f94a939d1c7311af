package com.tutelatechnologies.sdk.framework;

import android.content.Context;

/**
 * The service's start state: {@link #d} once a deployment key was accepted, {@link #b} once the
 * service's start task ran through.
 */
public class w1_2 {
    public static volatile boolean d;
    public static volatile boolean b;

    /** Stops what the SDK runs; the service starts anew from its next job. */
    public static void a(Context context) {
        b = false;
        u0_2.stopParts();
    }
}
