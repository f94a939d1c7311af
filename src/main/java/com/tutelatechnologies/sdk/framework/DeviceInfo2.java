/*
 * Maps a stored location priority setting to a LocationPriority by searching the enum's values in
 * order.
 */
package com.tutelatechnologies.sdk.framework;

/** Device settings helpers of the SDK's framework. */
public class DeviceInfo2 {
    /** The priority whose Play Services value the setting holds; balanced power for any other value. */
    public static LocationPriority priorityFor(int setting) {
        // Example: 104 gives PRIORITY_LOW_POWER, while 101 matches no constant and falls through
        // to the balanced default.
        for (LocationPriority priority : LocationPriority.values()) {
            if (priority.value == setting) {
                return priority;
            }
        }
        return LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;
    }
}
