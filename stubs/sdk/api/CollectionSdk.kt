// Stand-in for the primary data-collection SDK (outside code): its public entry points. Its state
// is kept in a preferences file; the key is stored as given, neither decoded nor checked.
package sdk.api

import android.content.Context
import android.content.SharedPreferences

object CollectionSdk {
    const val PREFS = "collection_sdk"
    const val KEY_ENABLED = "sdk_enabled"
    const val KEY_COLLECTION = "data_collection_enabled"
    const val VERSION = "stand-in 1.0"

    @Volatile
    var isInitialized: Boolean = false
        private set

    fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun initialize(context: Context, key: String) {
        prefs(context).edit().putString("sdk_key", key).apply()
        isInitialized = true
    }

    @JvmStatic
    fun sdkVersion(context: Context): String = VERSION

    @JvmStatic
    fun isDataCollectionEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_COLLECTION, false)

    @JvmStatic
    fun isSdkEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_ENABLED, false)
}
