package app.qos;

import com.tutelatechnologies.sdk.framework.i0_2;
import com.tutelatechnologies.sdk.framework.x_2;

public class ConnectionDetails {
    public int lac;
    public int cellId;
    public int rssi;
    public String carrierName, operatorCode;
    public long timestamp;
    public x_2 connectionType;
    public i0_2 serviceType;
    public String apn;
    public String ipAddress;

    public ConnectionDetails() {
        final int defaultIntValue = -16384;
        final String defaultStringValue = "[]";
        final String emptyString = "-16384";

        // Numeric fields start at -16384, carrierName and operatorCode at "[]", and apn and
        // ipAddress at the string "-16384".
        timestamp = defaultIntValue;
        cellId = defaultIntValue;
        lac = defaultIntValue;
        rssi = defaultIntValue;
        carrierName = defaultStringValue;
        operatorCode = defaultStringValue;
        connectionType = x_2.NOT_PERFORMED;
        serviceType = i0_2.NOT_PERFORMED;
        apn = emptyString;
        ipAddress = emptyString;
    }
}
