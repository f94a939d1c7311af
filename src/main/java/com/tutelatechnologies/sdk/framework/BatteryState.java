/*
 * Battery states with codes 0 to 4, which match their declaration positions. getValue returns the
 * stored code, which stays the same if the constants are reordered.
 */
package com.tutelatechnologies.sdk.framework;

/** The battery's state as the QoS SDK reports it. */
public enum BatteryState {
    TUDeviceBatteryStateUnknown(0),
    TUDeviceBatteryStateCharging(1),
    TUDeviceBatteryStateDischarging(2),
    TUDeviceBatteryStateNotCharging(3),
    TUDeviceBatteryStateFull(4);

    public final int code;

    BatteryState(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }
}
