// Stand-in for Play Services location (needs Google Play services on the device): the fused
// location client, handed on to android.location.LocationManager. A request listens to the
// provider its priority names (high accuracy: GPS, no power: passive, else network), with the
// fastest interval and the smallest displacement as its limits.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    public final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the device's providers; null when there is none. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager().getProviders(true)) {
            Location l = manager().getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = l;
            }
        }
        // The task is already complete on return, unlike the real call, which finishes later.
        return new Task<>(newest);
    }

    /** Available while location is on and a provider other than the passive one is enabled. */
    public Task<LocationAvailability> getLocationAvailability() {
        boolean available = false;
        for (String provider : manager().getProviders(true)) {
            available |= !LocationManager.PASSIVE_PROVIDER.equals(provider);
        }
        return new Task<>(new LocationAvailability(available && manager().isLocationEnabled()));
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // One platform provider is chosen by priority and paced by the fastest interval; the
        // requested interval is never read, unlike the real fused client.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : request.getPriority() == LocationRequest.PRIORITY_NO_POWER ? LocationManager.PASSIVE_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix comes alone in its result, where the real client can batch several.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String name) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String name) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        manager().requestLocationUpdates(provider, request.getFastestInterval(), request.getSmallestDisplacement(), listener, looper);
        return new Task<>(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            manager().removeUpdates(listener);
        }
        return new Task<>(null);
    }
}
