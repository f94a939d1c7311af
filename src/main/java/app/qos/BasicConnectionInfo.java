/*
 * Adds no fields; it marks a ConnectionInfo2 built without link details and passes all three
 * constructor values up unchanged.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.CarrierType;

/** A snapshot of a connection without link details: none, unknown or Ethernet. */
public class BasicConnectionInfo extends ConnectionInfo2 {
    public BasicConnectionInfo(long startTime, CarrierType status, boolean noDetails) {
        super(startTime, status, noDetails);
    }
}
