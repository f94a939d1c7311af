/*
 * Runs once per process at start. Koin starts first, then a fresh data source is wired to the
 * task-event relay, and only then are the SDKs started. The coordinator is therefore resolved from
 * a container that already holds AppModule. A second startKoin in the same process would throw.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Application
import app.di.AppModule
import app.sdk.SdkCoordinator
import app.task.relay.TaskEventRelay
import app.task.service.SdkServiceDataSource
import app.task.service.TaskCallback
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent.get

/**
 * The app's start: Koin with [AppModule.module], then the SDKs through [SdkCoordinator.initSdk].
 */
class SpeedTestApplication : Application() {

    /** Receives the primary SDK's task events from its data source. */
    lateinit var taskEventRelay: TaskEventRelay

    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@SpeedTestApplication)
            modules(AppModule.module)
        }
        val dataSource = SdkServiceDataSource<TaskCallback>()
        taskEventRelay = TaskEventRelay(dataSource)
        // The relay is passed for both arguments. It is registered before initSdk, so it is
        // already in place when the SDKs start.
        dataSource.register(taskEventRelay, taskEventRelay)
        get<SdkCoordinator>(SdkCoordinator::class.java).initSdk()
    }
}
