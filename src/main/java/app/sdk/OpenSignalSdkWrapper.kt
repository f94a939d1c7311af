/*
 * Drives the embedded collection SDK through the static CollectionSdk entry points and the shared
 * SdkLocator instance. initSdk must run first, because disableSdk and enableSdk return early until
 * CollectionSdk reports that it is initialized. Before touching settings or the task runner,
 * initSdk, disableSdk and enableSdk each point the locator at the application object, so the
 * shared instance holds the application as state. Enabling and disabling change data collection
 * only when its current state differs, so repeated calls do nothing.
 */
package app.sdk

import android.app.Application
import android.content.Context
import android.os.Bundle

import com.opensignal.sdk.data.task.a_2

import sdk.api.CollectionSdk
import sdk.core.SdkLocator
import sdk.task.SdkTaskRunner
import sdk.util.BundleUtils

/**
 * Thin wrapper around the embedded OpenSignal data collection SDK.
 */
class OpenSignalSdkWrapper(val context: Context) : SdkWrapper {

    /**
     * Initialises the SDK with its key and enables it if it is not enabled yet.
     */
    override fun initSdk() {
        CollectionSdk.initialize(
            context,
            "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg==",
        )

        // The cast throws ClassCastException if the application context is not an Application.
        val application = context.applicationContext as Application

        val sdk = SdkLocator.instance
        sdk.setApplication(application.applicationContext as Application)

        // On first-time enabling, marks the settings enabled and then runs an SDK task whose
        // bundle carries the ENABLE_SDK execution type. When the settings already report enabled,
        // this block is skipped.
        if (!sdk.settings().isEnabled()) {
            sdk.setApplication(application)
            sdk.settings().setEnabled(true)
            sdk.bundleFactory()
            val bundle = Bundle()
            BundleUtils.putEnum(bundle, "EXECUTION_TYPE", a_2.ENABLE_SDK)
            SdkTaskRunner.instance.execute(context, bundle)
        }
    }

    override fun getSdkVersion(): String = CollectionSdk.sdkVersion(context)

    /**
     * Disables data collection when the SDK is initialised and collection is currently enabled.
     */
    override fun disableSdk() {

        // Before initSdk has run, disabling does nothing.
        if (!CollectionSdk.isInitialized) return

        val sdk = SdkLocator.instance
        sdk.setApplication(context.applicationContext as Application)

        if (CollectionSdk.isDataCollectionEnabled(context)) {
            SdkTaskRunner.instance.setDataCollectionEnabled(
                context,
                false
            )
        }
    }

    override fun enableSdk() {
        if (!CollectionSdk.isInitialized) return

        val application = context.applicationContext as Application

        val sdk = SdkLocator.instance
        sdk.setApplication(application)

        sdk.settings().isEnabled()

        if (!CollectionSdk.isDataCollectionEnabled(context)) {
            SdkTaskRunner.instance.setDataCollectionEnabled(
                context,
                true
            )
        }
    }

    override fun isSdkEnabled(): Boolean {
        return CollectionSdk.isSdkEnabled(context)
    }
}
