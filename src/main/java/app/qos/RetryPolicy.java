/*
 * Supplies the stored retry-attempt count and two fixed retry delays.
 */
package app.qos;

import android.content.Context;

public class RetryPolicy {

    /**
     * Milliseconds: 2000, then 4000.
     */
    public static final int[] retryDelays = {2 * 1000, 4 * 1000};

    public static int getRetryAttempts(Context context) {
        String value = PrefsStore.getDefaultPref(context, "DKRetryAttempts");
        int toReturn = 0;
        // A missing value seeds "0" and returns 0; non-numeric text throws.
        if (value == null) {
            PrefsStore.writeStringPref(context, null, "DKRetryAttempts", "0");
        } else {
            toReturn = Integer.parseInt(value);
        }
        return toReturn;
    }

}
