/*
 * Two volatile flags shared across threads, plus a reset that clears ready before handing the stop
 * to w1_2.stop, so readers see the SDK as not ready while the stop runs.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;

/**
 * Whether the QoS SDK may run, and whether its start has finished.
 */
public class SdkController {
    public static volatile boolean enabled;
    public static volatile boolean ready;

    /** Stops what the SDK runs and leaves it not ready; its start must run again. */
    public static void reset(Context context) {
        ready = false;
        w1_2.stop(context);
    }
}
