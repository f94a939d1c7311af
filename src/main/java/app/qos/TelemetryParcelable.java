/*
 * Parcelable with no added members, so implementers supply Parcelable's methods themselves.
 */
package app.qos;

import android.os.Parcelable;

public interface TelemetryParcelable extends Parcelable {
}
