/*
 * Resolves each definition in the app's Koin graph and checks scope and wiring. Singletons come
 * back as the same object, LocationTrackerContract is built anew on each request, and
 * SdkCoordinator and SpeedTestApi receive the very instances the graph hands out.
 * GlobalContext.get needs Koin to be already started when the test body runs.
 */
package app.di

import app.api.SpeedTestApi
import app.data.LocationStore
import app.data.MeasurementRepository
import app.data.MeasurementStore
import app.location.LocationTrackerContract
import app.network.NetworkStateMonitor
import app.sdk.OpenSignalSdkWrapper
import app.sdk.SdkCoordinator
import app.sdk.TutelaSdkWrapper
import app.server.ServerRepository
import com.google.android.gms.location.SettingsClient
import d6.w_2
import d8.u_2
import meteor.test.and.grade.internet.connection.speed.database.ConfigStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppModuleTest {

    @After
    fun tearDown() {
        // Stopping Koin after each test lets the next start of Koin in the same process succeed,
        // because Koin refuses to start while one is already running.
        stopKoin()
    }

    @Test
    fun everyDefinitionResolves() {
        val koin = GlobalContext.get()
        assertSame(koin.get<MeasurementStore>(), koin.get<MeasurementStore>())
        // ServerRepository is registered as its existing shared instance, not as a new object.
        assertSame(ServerRepository.getInstance(), koin.get<ServerRepository>())
        val store = koin.get<LocationStore>()
        assertTrue(store is MeasurementRepository)
        assertNotSame(koin.get<LocationTrackerContract>(), koin.get<LocationTrackerContract>())
        koin.get<NetworkStateMonitor>()
        val coordinator = koin.get<SdkCoordinator>()
        assertTrue(coordinator.openSignalSdk is OpenSignalSdkWrapper)
        assertTrue(coordinator.tutelaSdk is TutelaSdkWrapper)
        // The coordinator is given the same LocationStore object that a direct lookup returns.
        assertSame(store, coordinator.locationStore)
        koin.get<w_2>()
        koin.get<SettingsClient>()
        koin.get<ConfigStore>()
        val client = koin.get<u_2>()
        assertSame(client, koin.get<SpeedTestApi>().client)
        // Both timeouts are 30 seconds, and the cache is 10 MiB in a directory named meteor.
        assertEquals(30_000, client.readTimeoutMillis)
        assertEquals(30_000, client.writeTimeoutMillis)
        assertEquals(10L * 1024 * 1024, client.cache.maxSize)
        assertEquals("meteor", client.cache.directory.name)
    }
}
