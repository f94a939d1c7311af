package app.location

import com.google.android.gms.location.FusedLocationProviderClient

/** Tracks location through the fused provider and keeps it in the [LocationStore]. */
class LocationTracker(
    val client: FusedLocationProviderClient,
    val store: LocationStore,
) : LocationTrackerContract
