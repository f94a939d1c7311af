/*
 * Three separate permission checks, each true when its permission is granted.
 */
package app.requirement

/** The permissions that data collection requires. */
interface PermissionRequirements {
    fun isFineLocationGranted(): Boolean
    fun isBackgroundLocationGranted(): Boolean
    fun isPhoneStateGranted(): Boolean
}
