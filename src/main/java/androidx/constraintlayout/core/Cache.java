/*
 * Holds four values read together from telephony: the ServiceState, a ConnectionStatus, an
 * OverrideNetworkType and a NetworkType. Every field is final and set once by the constructor, so
 * a snapshot never changes after it is built. The constructor checks nothing, so any of the four
 * may be null.
 */
package androidx.constraintlayout.core;

import android.telephony.ServiceState;

import com.tutelatechnologies.sdk.framework.ConnectionStatus;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.OverrideNetworkType;

/** A telephony monitor's snapshot: the service state, NR connection status and display info. */
public class Cache {
    public final ServiceState serviceState;
    public final ConnectionStatus connectionStatus;
    public final OverrideNetworkType overrideNetworkType;
    public final NetworkType networkType;

    public Cache(ServiceState serviceState, ConnectionStatus connectionStatus, OverrideNetworkType overrideNetworkType,
                 NetworkType networkType) {
        this.serviceState = serviceState;
        this.connectionStatus = connectionStatus;
        this.overrideNetworkType = overrideNetworkType;
        this.networkType = networkType;
    }
}
