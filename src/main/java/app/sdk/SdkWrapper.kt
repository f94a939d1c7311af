/*
 * Lifecycle and version calls, with enable and disable kept apart from init.
 */
package app.sdk

/**
 * What [SdkCoordinator] asks of each SDK it drives.
 */
interface SdkWrapper {
    fun initSdk()
    fun getSdkVersion(): String
    fun enableSdk()
    fun disableSdk()
    fun isSdkEnabled(): Boolean
}
