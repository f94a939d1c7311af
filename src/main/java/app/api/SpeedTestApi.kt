package app.api

import d8.u_2

/** The speed-test service, called over the shared HTTP client. */
class SpeedTestApi(val client: u_2)
