package app.data

import android.content.Context

/** Holds the context and the shared [MeasurementStore] that Koin hands it; it has no members of its own. */
class MeasurementRepository(val context: Context, val store: MeasurementStore) : LocationStore
