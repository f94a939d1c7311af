package app.network

import android.app.Application

/** Holds the application that Koin hands it; it has no members of its own. */
class NetworkStateMonitor(val application: Application)
