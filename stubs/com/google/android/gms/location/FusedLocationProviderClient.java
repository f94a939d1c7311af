// Stand-in for Play Services location (needs Google Play services on the device): the fused
// location client.
package com.google.android.gms.location;

import android.content.Context;

public class FusedLocationProviderClient {
    public final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }
}
