// Stand-in for Firebase Crashlytics' CrashlyticsNativeComponent: the native side that closes a
// session's files.
package com.google.firebase.crashlytics.internal;

public interface CrashlyticsNativeComponent {
    void finalizeSession(String sessionId);
}
