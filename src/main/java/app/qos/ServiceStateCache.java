/*
 * Fixes, when it is built, a Cache's service state together with the two values that cell readers
 * take from it: the voice state and the cellular packet-data registration. These fields are final,
 * so giving the Cache a new serviceState later does not change the snapshot. hasRegistration
 * differs: it reads the Cache's connectionStatus each time it is called.
 */
package app.qos;

import android.content.Context;
import android.os.Build;
import android.telephony.AccessNetworkConstants;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import androidx.constraintlayout.core.Cache;

import com.tutelatechnologies.sdk.framework.ConnectionStatus;
import com.tutelatechnologies.sdk.framework.FeatureFlags;

import java.lang.reflect.Method;

/** A monitor's snapshot with what the cell readers take from its service state. */
public class ServiceStateCache {
    /** ServiceState's methods, searched for the NR values it keeps from the SDK's view. */
    public static final Method[] my5gServiceStateMethods = ServiceState.class.getMethods();

    public final Cache cache;
    public final ServiceState serviceState;
    /** ServiceState.getState(): 0 in service, 1 out of service, 2 emergency only, 3 radio off; -32768 without a state. */
    public final int voiceState;
    /**
     * From API 30 and with the fine location permission, which the cell identity needs: the
     * packet-data registration on the cellular network; otherwise null.
     */
    public final NetworkRegistrationInfo registrationInfo;

    public ServiceStateCache(Cache cache, Context context) {
        this.cache = cache;
        serviceState = cache.serviceState;
        // -32768 stands for "no service state", so callers can tell it apart from the real states
        // 0 to 3.
        voiceState = serviceState == null ? -32768 : serviceState.getState();
        NetworkRegistrationInfo found = null;
        // serviceState is checked first, and the API level is checked before
        // getNetworkRegistrationInfoList, which older platforms lack.
        if (serviceState != null && Build.VERSION.SDK_INT >= 30 && FeatureFlags.hasPermission(context, true)) {
            for (NetworkRegistrationInfo info : serviceState.getNetworkRegistrationInfoList()) {
                if (info.getDomain() == NetworkRegistrationInfo.DOMAIN_PS
                        && info.getTransportType() == AccessNetworkConstants.TRANSPORT_TYPE_WWAN) {
                    // The loop has no break, so when several entries match, the last one in the
                    // list is kept.
                    found = info;
                }
            }
        }
        registrationInfo = found;
    }

    /** True when the snapshot has an NR leg connected beside the LTE cell (NR NSA). */
    public boolean hasRegistration() {
        // This compares the Cache's live connectionStatus, not a value taken in the constructor,
        // so it can disagree with the serviceState held here.
        return cache.connectionStatus == ConnectionStatus.CONNECTED;
    }
}
