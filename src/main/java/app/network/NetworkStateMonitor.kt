package app.network

import android.app.Application

/** Watches the device's network state for the app. */
class NetworkStateMonitor(val application: Application)
