/*
 * Every snapshot fixes its start time, carrier status and noDetails at construction. The signal
 * level, server list, Wi-Fi result and failure info start at default values that later code may
 * overwrite.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.Defaults;
import com.tutelatechnologies.sdk.framework.FailureCode;
import com.tutelatechnologies.sdk.framework.WifiStatus;

/** Base of the connection snapshots: what every kind of connection carries. */
public class ConnectionInfo2 {
    public final CarrierType status;
    public final long startTime;
    /**
     * Stays -16384 until a reading is stored.
     */
    public int signalLevel = -16384;
    /**
     * Holds the text of an empty JSON array until servers are recorded.
     */
    public String serverList = "[]";
    public int wifiResult = WifiStatus.NOT_PERFORMED.getCode();
    public String failureInfo = Defaults.encode(1, String.valueOf(FailureCode.NOT_PERFORMED.getCode()));
    /** True when no link details are read: no connection, Ethernet, or an unknown Wi-Fi. */
    public final boolean noDetails;

    public ConnectionInfo2(long startTime, CarrierType status, boolean noDetails) {
        this.startTime = startTime;
        this.status = status;
        this.noDetails = noDetails;
    }
}
