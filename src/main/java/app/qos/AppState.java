/*
 * Keeps the app's last importance code in a volatile field shared across threads, and answers two
 * questions from that code and from the app's info.
 */
package app.qos;

import android.content.Context;
import android.os.Build;

import com.tutelatechnologies.sdk.framework.AppImportance;

/** The app's importance as last seen (an AppImportance code). */
public class AppState {
    /**
     * Stays UNKNOWN until some code writes a new value.
     */
    public static volatile int currentState = AppImportance.UNKNOWN.getCode();

    public static boolean isStateActive(int state) {
        // Only FOREGROUND counts as active, so every other code, UNKNOWN included, is inactive.
        return state == AppImportance.FOREGROUND.getCode();
    }

    /** Runtime permissions apply to apps that target API 23 or later. */
    public static boolean requiresPermissionCheck(Context context) {
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }
}
