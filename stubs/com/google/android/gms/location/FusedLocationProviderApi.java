// Stand-in for Play Services location (needs Google Play services on the device): the older
// fused location API, used through a connected GoogleApiClient; it hands on to a fused client for
// the API client's context.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderApi {
    private final Map<GoogleApiClient, FusedLocationProviderClient> clients = new WeakHashMap<>();

    private synchronized FusedLocationProviderClient client(GoogleApiClient apiClient) {
        if (!apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return clients.computeIfAbsent(apiClient, c -> new FusedLocationProviderClient(c.context));
    }

    public Location getLastLocation(GoogleApiClient apiClient) {
        return client(apiClient).getLastLocation().getResult();
    }

    /**
     * Returns nothing here, where the real call returns a PendingResult to wait on.
     */
    public void requestLocationUpdates(GoogleApiClient apiClient, LocationRequest request, LocationCallback callback, Looper looper) {
        client(apiClient).requestLocationUpdates(request, callback, looper);
    }

    public void removeLocationUpdates(GoogleApiClient apiClient, LocationCallback callback) {
        client(apiClient).removeLocationUpdates(callback);
    }
}
