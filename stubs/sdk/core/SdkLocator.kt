// Stand-in for the primary data-collection SDK (outside code): its service locator.
package sdk.core

import android.app.Application
import android.os.Bundle
import sdk.api.CollectionSdk

class SdkLocator private constructor() {
    var application: Application? = null
        private set

    fun setApplication(application: Application) {
        this.application = application
    }

    fun settings(): Settings = Settings(application!!)

    fun bundleFactory(): () -> Bundle = { Bundle() }

    /** The SDK's enabled flag, in its preferences. */
    class Settings(val application: Application) {
        fun isEnabled(): Boolean = CollectionSdk.isSdkEnabled(application)

        fun setEnabled(enabled: Boolean) {
            CollectionSdk.prefs(application).edit().putBoolean(CollectionSdk.KEY_ENABLED, enabled).apply()
        }
    }

    companion object {
        @JvmStatic
        val instance = SdkLocator()
    }
}
