package com.tutelatechnologies.sdk.framework;

import java.util.concurrent.atomic.AtomicBoolean;

/** The export pass's busy lock. */
public class r0_2 {
    /** Set while an export pass works on the database. */
    public static final AtomicBoolean d = new AtomicBoolean();
}
