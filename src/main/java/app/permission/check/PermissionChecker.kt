/*
 * Each check calls checkSelfPermission on the context and compares the result with
 * PERMISSION_GRANTED. granted returns null for a null context, and the fine-location and
 * phone-state checks pass that null on.
 */
package app.permission.check

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/**
 * Answers from the permissions Android has granted; null where there is no context to ask.
 */
class PermissionChecker(val context: Context?) {

    fun hasFineLocationPermission(): Boolean? = granted(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Unlike the other two checks, this one reads a missing context as not granted.
     */
    fun hasBackgroundLocationPermission(): Boolean =
        granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) ?: false

    fun hasPhoneStatePermission(): Boolean? = granted(Manifest.permission.READ_PHONE_STATE)

    private fun granted(permission: String): Boolean? =
        context?.let { it.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED }
}
