package app.api

import d8.u_2

/** Holds the shared HTTP client that Koin hands it; it has no members of its own. */
class SpeedTestApi(val client: u_2)
