/*
 * Writes string values into the private TUCPPSharedPreferences file.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore implements PreferenceWriter {
    public final SharedPreferences prefs;

    /**
     * A null context throws at once.
     */
    public PreferenceStore(Context context) {
        if(context == null) {
            throw new RuntimeException( "TUCPPSharedPreferences requires valid context to initialize.");
        }

        this.prefs = context.getSharedPreferences("TUCPPSharedPreferences", 0);
    }

    /**
     * commit writes synchronously, so the caller blocks until the value is stored.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
