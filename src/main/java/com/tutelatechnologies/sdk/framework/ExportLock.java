package com.tutelatechnologies.sdk.framework;

import java.util.concurrent.atomic.AtomicBoolean;

/** The export pass's busy lock. */
public class ExportLock {
    /** Set while an export pass works on the database. */
    public static final AtomicBoolean busy = new AtomicBoolean();
}
