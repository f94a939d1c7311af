package app.permission

import app.permission.check.PermissionChecker
import app.requirement.PermissionRequirements

/**
 * Answers the permission requirements from the [PermissionChecker],
 * treating an unknown permission state as granted.
 */
class PermissionPolicy(
    val permissionChecker: PermissionChecker
) : PermissionRequirements {

    /**
     * A null (unknown) answer from the checker counts as granted.
     */
    override fun isFineLocationGranted(): Boolean {
        return permissionChecker.hasFineLocationPermission() ?: true
    }

    /**
     * There is no null fallback here; the checker's Boolean is returned unchanged.
     */
    override fun isBackgroundLocationGranted(): Boolean {
        return permissionChecker.hasBackgroundLocationPermission()
    }

    override fun isPhoneStateGranted(): Boolean {
        return permissionChecker.hasPhoneStatePermission() ?: true
    }

}
