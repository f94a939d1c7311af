package app.sdk

import android.content.Context

import app.data.ServerRepository
import app.location.LocationStore

/**
 * Central coordinator for the SDK lifecycle.
 *
 *  - stores the user's data collection consent via [ServerRepository]
 *  - delegates SDK calls to [OpenSignalSdkWrapper] and [TutelaSdkWrapper]
 */
class SdkCoordinator(
    val context: Context,
    val preferencesManager: ServerRepository,
    val openSignalSdk: SdkWrapper,
    val tutelaSdk: SdkWrapper,
    val locationStore: LocationStore,
) : SdkWrapper {

    /**
     * This is read once at construction. isSdkEnabled asks the primary SDK for its live state.
     */
    val openSignalEnabled: Boolean = openSignalSdk.isSdkEnabled()

    /**
     * Returns `true` when both preference checks allow data collection.
     */
    fun canCollectData(): Boolean {
        // && short-circuits, so consent is not read when collection is not configured.
        return preferencesManager.isDataCollectionConfigured() && preferencesManager.hasUserConsent(context)
    }

    /**
     * Starts the OpenSignal SDK and, when it is not enabled and data may be
     * collected, the Tutela SDK as a fallback.
     */
    override fun initSdk() {
        openSignalSdk.initSdk()
        // Tutela is enabled only when OpenSignal still reports disabled after initSdk and both
        // preference checks pass.
        if (!openSignalSdk.isSdkEnabled() && canCollectData()) {
            tutelaSdk.enableSdk()
        }
    }

    override fun getSdkVersion(): String {
        return openSignalSdk.getSdkVersion()
    }

    override fun disableSdk() {
        // The consent flag is cleared before either SDK is stopped. apply() writes asynchronously.
        preferencesManager.sharedPreferences().edit().putBoolean(ServerRepository.CONSENT_KEY, false).apply()
        openSignalSdk.disableSdk()
        tutelaSdk.disableSdk()
    }

    override fun enableSdk() {
        // The consent flag is set before either SDK is started. apply() writes asynchronously.
        preferencesManager.sharedPreferences().edit().putBoolean(ServerRepository.CONSENT_KEY, true).apply()
        openSignalSdk.enableSdk()
        tutelaSdk.enableSdk()
    }

    override fun isSdkEnabled(): Boolean {
        return openSignalSdk.isSdkEnabled()
    }
}
