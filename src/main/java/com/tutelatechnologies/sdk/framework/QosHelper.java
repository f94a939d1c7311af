package com.tutelatechnologies.sdk.framework;

import java.util.concurrent.atomic.AtomicBoolean;

/** Owns a QoS test's playback tasks and what they report back. */
public class QosHelper {
    /** Set when stopping the video failed. */
    public final AtomicBoolean stopFailed = new AtomicBoolean(false);
}
