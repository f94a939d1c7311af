package app.location

import com.google.android.gms.location.FusedLocationProviderClient

/** Holds the fused location client and the [LocationStore] that Koin hands it; it has no members of its own. */
class LocationTracker(
    val client: FusedLocationProviderClient,
    val store: LocationStore,
) : LocationTrackerContract
