package app.location

/** What callers get when they ask Koin for a location tracker. */
interface LocationTrackerContract
