/*
 * Gives each process one lazily created database object holding a ConfigStore, using
 * double-checked locking on a volatile field.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context

/**
 * The app's database; one instance per process, created on the first [getInstance].
 */
class SpeedTestDatabase private constructor(val context: Context) {

    private val configStore = ConfigStore(context)

    fun configStore(): ConfigStore = configStore

    companion object {
        @Volatile
        private var instance: SpeedTestDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): SpeedTestDatabase =
            instance ?: synchronized(this) {
                // Rechecking inside the lock stops two threads that both saw null from building
                // two instances. The application context is kept, so a passed Activity is never
                // held.
                instance ?: SpeedTestDatabase(context.applicationContext).also { instance = it }
            }
    }
}

/** The configuration part of [SpeedTestDatabase]. */
class ConfigStore(val context: Context)
