/*
 * Gives each location request priority the integer Play Services uses; DeviceInfo2.priorityFor
 * searches these values to map a stored setting back to a constant.
 */
package com.tutelatechnologies.sdk.framework;

/** The priority of location requests, valued as Play Services' LocationRequest takes it. */
public enum LocationPriority {
    PRIORITY_HIGH_ACCURACY(100),
    PRIORITY_BALANCED_POWER_ACCURACY(102),
    PRIORITY_LOW_POWER(104),
    PRIORITY_NO_POWER(105);

    public final int value;

    LocationPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
