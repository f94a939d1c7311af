package app.data

/** In-memory holder of measurements, shared as one Koin single. */
class MeasurementStore
