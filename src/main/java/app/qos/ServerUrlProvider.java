/*
 * Looks up numbers in the SDK's private preferences file by searching every stored JSON section
 * for a key. Each call to getInstance builds a new provider, but Android hands back the same
 * SharedPreferences object for a file name, so all providers see the same data. getLong parses the
 * sections again on every call and keeps nothing between calls.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK's stored configuration: the file DscUpdateManager.refreshConfig fills with one
 * entry per top-level configuration key, each holding that key's JSON object as text.
 */
public class ServerUrlProvider {
    /** Minutes between device-ID refreshes when the configuration sets none (one day). */
    public static long defaultRefreshFrequency = 1440L;

    private final SharedPreferences prefs;

    private ServerUrlProvider(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static ServerUrlProvider getInstance(Context context) {
        return new ServerUrlProvider(context.getSharedPreferences("TUCPPSharedPreferences", 0));
    }

    /**
     * The value named key in the stored configuration objects, or Long.MIN_VALUE when none has it.
     * A value that is not a number throws.
     */
    public long getLong(String key) throws JSONException {
        // getAll gives its entries in no set order, so when two sections hold the same key, which
        // one wins can change between calls.
        for (Object entry : prefs.getAll().values()) {
            // Other entries, such as the update timestamp, are not configuration objects.
            if (entry instanceof String && ((String) entry).startsWith("{")) {
                JSONObject section = new JSONObject((String) entry);
                if (section.has(key)) {
                    // getLong also accepts a number stored as a string, so "60" gives 60, while
                    // other text throws JSONException.
                    return section.getLong(key);
                }
            }
        }
        return Long.MIN_VALUE;
    }
}
