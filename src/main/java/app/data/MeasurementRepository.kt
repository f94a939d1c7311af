package app.data

import android.content.Context

/** Measurements and locations over the shared [MeasurementStore]. */
class MeasurementRepository(val context: Context, val store: MeasurementStore) : LocationStore
