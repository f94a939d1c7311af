/*
 * Checks PermissionPolicy's answers through a PermissionChecker. With a real context they follow
 * the granted permissions, and with a null context every check except background location reports
 * granted. tearDown stops Koin after each test.
 */
package app.permission

import android.Manifest
import app.permission.check.PermissionChecker
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionPolicyTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun answersFromTheGrantedPermissions() {
        val policy = PermissionPolicy(PermissionChecker(app))
        assertFalse(policy.isFineLocationGranted())
        assertFalse(policy.isBackgroundLocationGranted())
        assertFalse(policy.isPhoneStateGranted())

        // The shadow application grants the permissions in place, so the same policy object sees
        // the change without being rebuilt.
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
        )
        assertTrue(policy.isFineLocationGranted())
        assertTrue(policy.isBackgroundLocationGranted())
        assertTrue(policy.isPhoneStateGranted())
    }

    @Test
    fun unknownAnswersCountAsGrantedExceptBackgroundLocation() {
        // With a null context the answers cannot be read, so fine location and phone state count
        // as granted while background location stays false.
        val policy = PermissionPolicy(PermissionChecker(null))
        assertTrue(policy.isFineLocationGranted())
        assertTrue(policy.isPhoneStateGranted())
        assertFalse(policy.isBackgroundLocationGranted())
    }
}
