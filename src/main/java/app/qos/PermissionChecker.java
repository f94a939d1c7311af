/*
 * Decides location restriction from a state code, the shared ConfigFlags.locationMode and the
 * settings held by ConfigHolder.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.ConfigHolder;

/** Whether location may run in the app's present state. */
public class PermissionChecker {
    /** The app's state as last reported to the SDK: 1 foreground, 2 background, 0 not known. */
    public static volatile int restrictionState;

    /**
     * Restricted only in the background, where background location is not allowed
     * (ConfigFlags.locationMode 2) or background collection is turned off.
     */
    public static boolean isLocationRestricted(int state) {
        // Example: state 1 gives false whatever the flags are; state 2 gives true with mode 2, or
        // with background collection off.
        return state == 2 && (ConfigFlags.locationMode == 2 || !ConfigHolder.settings().backgroundCollection);
    }
}
