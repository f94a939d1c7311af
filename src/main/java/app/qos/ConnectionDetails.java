/*
 * Plain data holder for one cell connection: location codes, signal, carrier and operator strings,
 * timestamp, activity and radio types, APN and IP. All fields are public and mutable, and the
 * constructor gives each one a fixed starting value instead of zero or null.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.ActivityState;

public class ConnectionDetails {
    public int lac;
    public int cellId;
    public int rssi;
    public String carrierName, operatorCode;
    public long timestamp;
    public ActivityState connectionType;
    public RadioType serviceType;
    public String apn;
    public String ipAddress;

    public ConnectionDetails() {
        // The int default also seeds the long timestamp, which widens to -16384. apn and ipAddress
        // get the same number as text, while the carrier strings get "[]".
        final int defaultIntValue = -16384;
        final String defaultStringValue = "[]";
        final String unsetString = "-16384";

        timestamp = defaultIntValue;
        cellId = defaultIntValue;
        lac = defaultIntValue;
        rssi = defaultIntValue;
        carrierName = defaultStringValue;
        operatorCode = defaultStringValue;
        connectionType = ActivityState.NOT_PERFORMED;
        serviceType = RadioType.NOT_PERFORMED;
        apn = unsetString;
        ipAddress = unsetString;
    }
}
