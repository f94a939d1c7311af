/*
 * Reads the consent answer from the default SharedPreferences under CONSENT_KEY. It keeps one
 * repository per Context that Koin supplies.
 */
package app.server

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import org.koin.java.KoinJavaComponent.get

/**
 * The user's data-collection consent, kept in the app's default preferences.
 */
class ServerRepository(val context: Context) {

    fun sharedPreferences(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /** True once the user has answered the consent question, either way. */
    fun isDataCollectionConfigured(): Boolean = sharedPreferences().contains(CONSENT_KEY)

    /**
     * This uses the context passed in, not the stored one, and an unanswered question reads as
     * false.
     */
    fun hasUserConsent(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CONSENT_KEY, false)

    companion object {
        const val CONSENT_KEY = "pref_has_user_agreed_to_collect_data"

        @Volatile
        private var instance: ServerRepository? = null

        /** One repository for the application context that Koin holds. */
        @JvmStatic
        fun getInstance(): ServerRepository = synchronized(this) {
            val context = get<Context>(Context::class.java)
            // The cached repository is reused only while Koin returns the very same Context
            // object; otherwise a new one takes its place.
            instance?.takeIf { it.context === context } ?: ServerRepository(context).also { instance = it }
        }
    }
}
