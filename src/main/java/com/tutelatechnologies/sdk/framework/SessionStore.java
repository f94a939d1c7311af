/*
 * Keeps one session id per day: refresh reads the id and its start time from preferences, mints a
 * new UUID when needed, and caches it in a volatile field that getCurrentId returns. refresh is
 * synchronized so two callers cannot mint competing ids. notifyChanged only logs.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;

import java.util.UUID;

import app.qos.PrefsStore;
import app.qos.ReportLogger;

/**
 * The current collection session: an id kept in the configuration preferences with the time it
 * began. A session lasts {@link #SESSION_LENGTH_MS}.
 */
public class SessionStore {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long SESSION_LENGTH_MS = 24L * 60 * 60 * 1000;
    private static volatile String currentId;

    public static String getCurrentId() {
        return currentId;
    }

    /** Disabled clears the session; otherwise an expired session, or a forced refresh, starts a new one. */
    public static synchronized void refresh(Context context, boolean enabled, boolean force) {
        // SessionStart is left behind, but with SessionId gone the next enabled refresh starts a
        // new session anyway.
        if (!enabled) {
            currentId = null;
            PrefsStore.removePref(context, "SessionId");
            return;
        }
        String storedId = PrefsStore.getDefaultPref(context, "SessionId");
        long started = PrefsStore.readLongPref(context, "SessionStart");
        long now = System.currentTimeMillis();
        // now < started catches a clock set back; with a start of 1,000 and now 86,401,000 the age
        // is exactly 86,400,000, which already expires the session.
        if (force || storedId == null || now - started >= SESSION_LENGTH_MS || now < started) {
            storedId = UUID.randomUUID().toString();
            PrefsStore.writeStringPref(context, null, "SessionId", storedId);
            PrefsStore.writeLongPref(context, "SessionStart", now);
        }
        currentId = storedId;
    }

    public static void notifyChanged(boolean changed) {
        if (changed) {
            ReportLogger.log(LogLevel.INFO.priority, "TUSessionManager", "Session changed: " + currentId, null);
        }
    }
}
