// Stand-in for Play Services' Api (needs Google Play services on the device): names an API a
// GoogleApiClient is built for.
package com.google.android.gms.common.api;

public final class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
