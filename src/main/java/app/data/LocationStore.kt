package app.data

/** Where measured locations are kept; [MeasurementRepository] is the one bound in Koin. */
interface LocationStore
