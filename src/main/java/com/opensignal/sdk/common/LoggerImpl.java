/*
 * Turns one location fix into a JSON string and saves it in preferences through PrefsStore2,
 * replacing the fix saved before. The keys are the ones the reader looks up.
 */
package com.opensignal.sdk.common;

import app.qos.Log2;
import app.qos.PrefsStore2;

import com.tutelatechnologies.sdk.framework.ConfigHolder;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the last location fix, which GoogleLocationService.loadLastKnownLocation reads back. */
public class LoggerImpl {
    /** Stores the fix under "loc_8" as JSON. */
    public static void storeLastKnownLocation(double lat, double lng, double altitude, double speed, double bearing,
                                              double accuracy, double verticalAccuracy, long elapsedNanos, long timeMillis) {
        try {
            // JSONObject.put rejects NaN and infinite doubles. One such value, such as an unknown
            // altitude passed as NaN, drops the whole fix, so the older stored fix stays in place.
            JSONObject fix = new JSONObject()
                    .put("lastKnownLat", lat)
                    .put("lastKnownLng", lng)
                    .put("lastKnownAltitude", altitude)
                    .put("lastKnownSpeed", speed)
                    .put("lastKnownBearing", bearing)
                    .put("lastKnownHorizontalAccuracy", accuracy)
                    .put("lastKnownVerticalAccuracy", verticalAccuracy)
                    .put("lastLocationChange", elapsedNanos)
                    .put("lastLocationChangeInDeviceTime", timeMillis);
            // This needs ConfigHolder.context to be set first.
            PrefsStore2.putStringPref(ConfigHolder.context, "loc_8", fix.toString());
        } catch (JSONException e) {
            Log2.error("TUGoogleLocationService", "Location not stored: " + e.getMessage());
        }
    }
}
