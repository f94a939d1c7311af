// Stand-in for Play Services' GoogleApiAvailability (needs Google Play services on the device):
// the services count as available where the device has a location service to hand on to.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** The Play services version the app was built against (not final, so a test can take the older API's path). */
    public static int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** SUCCESS when the context has a LocationManager, else SERVICE_MISSING. */
    public int isGooglePlayServicesAvailable(Context context) {
        // Play services check the installed services package and its version instead, and can also
        // report other codes, such as an update being required.
        return context != null && context.getSystemService(Context.LOCATION_SERVICE) != null
                ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
