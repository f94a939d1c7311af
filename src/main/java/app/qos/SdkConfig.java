package app.qos;

import com.tutelatechnologies.sdk.framework.ConfigHolder;

public class SdkConfig {
    /**
     * The last entry is a permission group, not a single permission.
     */
    public static final String[] PERMISSIONS = {
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.INTERNET",
            "android.permission-group.LOCATION"
    };

    /*---------------------------------------------------------------------
    * Stores the Soft File Size Limitation
    * @param size -> the limitation size
    *--------------------------------------------------------------------*/
    public static void setSoftFileSizeLimit(long size) {
        // Both limits are stored as long preferences under these exact key strings; values saved
        // earlier are only found again under the same keys.
        PrefsStore2.putLongPref(ConfigHolder.context, "TNAT_SDK_SystemConfiguration.getSoftFileSizeLimitation()", size);
    }

    /*---------------------------------------------------------------------
    * Stores the Hard File Size Limitation
    * @param size -> the limitation size
    *--------------------------------------------------------------------*/
    public static void setHardFileSizeLimit(long size)
    {
        PrefsStore2.putLongPref(ConfigHolder.context, "TNAT_SDK_SystemConfiguration.getHardFileSizeLimitation()", size);
    }
}
