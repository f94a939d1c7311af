/*
 * Computes the app version label once and serves it from a static cache.
 */
package app.qos;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.tutelatechnologies.sdk.framework.SdkUtils;

public class AppVersion {

    public static String UNKNOWN_VALUE = "-16384";

    public static final String NOT_SET = "-16384";

    public static String appVersion = "-32768";

    /**
     * Returns the cached value when it is not -32768; otherwise builds versionName(code) from the
     * package info, e.g. 2.1(40). A failed lookup leaves -32768 in place, so the next call tries
     * again.
     */
    public static String getAppVersion(Context context)
    {
        if(!appVersion.equals("-32768")) {
            return appVersion;
        }

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            appVersion = pi.versionName + "(" + SdkUtils.getVersionCode(context, pi) +")";
        } catch (Exception ex) {
            return appVersion;
        }
        return appVersion;
    }
}
