/*
 * Answers two permission questions: whether the manifest requests a whole set of permissions, and
 * whether one permission is granted, which is left to FeatureFlags.granted.
 */
package com.tutelatechnologies.sdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/** Permission checks of the device readers. */
public class PermissionUtils {
    /** Whether external storage may be inspected; DeviceMetrics decides it once. */
    public static volatile boolean externalStorageEnabled;

    /** Whether the app's manifest asks for all the permissions. */
    public static boolean checkPermissions(Context context, String[] permissions) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled, and the check looks
            // at what the manifest requests, not at what the user granted.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // An app that requests nothing gives false even for an empty list; otherwise an empty
            // list gives true, since containsAll of nothing holds.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(permissions));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup counts as not requested.
            return false;
        }
    }

    /** Whether the permission is granted. */
    public static boolean hasPermission(Context context, String permission) {
        return FeatureFlags.granted(context, permission);
    }
}
