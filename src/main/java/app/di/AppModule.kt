/*
 * Declares the Koin module that builds the app's storage, location, network-monitoring, SDK, HTTP
 * and API objects. Each `single` is created once per Koin container on first request, while the
 * location tracker is a `factory`, so each injection gets a new instance. Each `get()` call
 * resolves a constructor argument by type from the graph.
 */
package app.di

import app.api.SpeedTestApi
import app.data.LocationStore
import app.data.MeasurementRepository
import app.data.MeasurementStore
import app.location.LocationTracker
import app.location.LocationTrackerContract
import app.network.NetworkStateMonitor
import app.sdk.OpenSignalSdkWrapper
import app.sdk.SdkCoordinator
import app.sdk.TutelaSdkWrapper
import app.server.ServerRepository
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import d6.w_2
import d8.c_2
import d8.u_2
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.io.File
import java.util.concurrent.TimeUnit

object AppModule {

    val module = module {
        // Core Data Layer
        single { MeasurementStore() }
        // Koin caches the object returned by `getInstance`, so injected and static callers share
        // it.
        single { ServerRepository.getInstance() }
        // Bound only under `LocationStore`, so consumers must request that interface.
        single<LocationStore> { MeasurementRepository(androidContext(), get()) }

        // Location
        factory<LocationTrackerContract> { LocationTracker(FusedLocationProviderClient(androidContext()), get()) }

        // Network Monitor
        single { NetworkStateMonitor(androidApplication()) }

        // SDK Coordinator
        single { SdkCoordinator(androidApplication(), get(), OpenSignalSdkWrapper(get()), TutelaSdkWrapper(get()), get()) }

        // Network layer
        single { w_2(w_2.Builder()) }
        single {
            val builder = u_2.Builder()
            val unit = TimeUnit.SECONDS
            // 30-second timeouts
            builder.writeTimeoutMillis = okhttp3.internal.a_2.checkDuration("timeout", 30L, unit)
            // The setter's value is in milliseconds, so 30 seconds is stored as 30000.
            builder.readTimeoutMillis = okhttp3.internal.a_2.checkDuration("timeout", 30L, unit)
            // 10 MiB cache in the external cache directory
            builder.cache = c_2(File(androidContext().externalCacheDir, "meteor"), 10 * 1024 * 1024)
            // Built only after every builder field is set, so all three settings apply.
            u_2(builder)
        }
        single {
            LocationServices.getSettingsClient(androidApplication())
        }
        // Only the config store is registered, not the database itself.
        single { SpeedTestDatabase.getInstance(androidContext()).configStore() }

        single<SpeedTestApi> {
            SpeedTestApi(get())
        }
    }
}
