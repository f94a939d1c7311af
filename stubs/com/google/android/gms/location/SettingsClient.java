// Stand-in for Play Services location (needs Google Play services on the device): the client
// for location settings.
package com.google.android.gms.location;

import android.content.Context;

public class SettingsClient {
    public final Context context;

    public SettingsClient(Context context) {
        this.context = context;
    }
}
