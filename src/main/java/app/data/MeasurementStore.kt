package app.data

/** The Koin single that [MeasurementRepository] is handed; it has no members. */
class MeasurementStore
