/*
 * Asks GoogleApiAvailability about ConfigHolder.context; only SUCCESS counts, so missing, disabled
 * or outdated Play services give false.
 */
package app.qos;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tutelatechnologies.sdk.framework.ConfigHolder;

/** Whether Google Play services can serve the SDK's location requests. */
public class PlayServicesChecker {
    public static boolean isAvailable() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ConfigHolder.context) == ConnectionResult.SUCCESS;
    }
}
