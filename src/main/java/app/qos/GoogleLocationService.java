/*
 * Keeps the device's latest fused location in static fields that other code reads, filling them
 * from Google Play services callbacks and from a saved JSON copy. connectClient picks either a
 * FusedLocationProviderClient or, when the Play services version code is below 11717000, a
 * GoogleApiClient, and configureRequest copies the interval, fastest interval, displacement and
 * priority into the LocationRequest. startLocationUpdates needs one of those clients to already
 * exist. Fixes from getLastLocation, the LocationCallback and the legacy API all pass through
 * updateLocation. Under stateLock it drops mock and near-mock fixes, checks and rounds
 * coordinates, persists the result and sends a broadcast once enough time has passed. Connection
 * callbacks update the shared connected flag and, on failure, reset cached values.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.opensignal.sdk.common.LoggerImpl;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FallbackManager;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LocationPriority;
import com.tutelatechnologies.sdk.framework.LogLevel;
import logging.ErrorLogger;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Held only by connectClient so two threads cannot build clients at once; fix processing uses
     * stateLock instead.
     */
    public static final Object LOCK = new Object();
    /**
     * Static, so shared by every instance; written by connectClient, the connection callbacks and
     * stopLocationUpdates.
     */
    public static boolean connected, connecting;

    /**
     * Latches true when a fix arrives while the locationGate flag is off; updateLocation then
     * ignores every later fix, and nothing in this class clears it.
     */
    public static boolean fallbackTriggered = false;
    /**
     * Last fix reported by a mock provider; later real fixes within 500 m of it are counted in
     * mockCount and dropped.
     */
    public static Location lastSuspiciousLocation = null;
    public static final Object stateLock = new Object();

    // -32768 marks an invalid value, -16384 a value the fix did not provide
    public static double roundedLatitude = -32768;
    public static double latitude = -32768;
    public static double roundedLongitude = -32768;
    public static double longitude = -32768;
    public static double altitude = -32768;
    public static double speed = -32768;
    public static double bearing = -32768;
    public static double accuracy = -32768;
    public static double verticalAccuracy = -32768;

    /**
     * Two clocks for the last fix: boot-relative nanoseconds from the fix itself and wall-clock
     * millis at processing; getSecondsSinceLastFix prefers the wall clock when it is non-zero.
     */
    public static long lastFixElapsedNanos = 0L;
    public static long lastFixTimeMillis = 0L;

    /**
     * 0 before any report, 1 when the provider says location is available, 2 when not;
     * loadLastKnownLocation sets 3.
     */
    public static int locationAvailability = 0;

    /**
     * elapsedRealtime millis of the last broadcast; 0 means the next accepted fix only starts the
     * timer.
     */
    public static long lastBroadcastElapsed = 0L;

    public GoogleApiClient apiClient = null;
    public FusedLocationProviderClient fusedClient = null;
    public Executor callbackExecutor = null;
    public Context context = null;
    public LocationRequest locationRequest = new LocationRequest();
    public boolean locationUpdatesRequested = false;
    /**
     * Request defaults are 20 m displacement, 10 s fastest interval and 15 min interval;
     * configureRequest copies them in, so later changes need another call to it.
     */
    public long smallestDisplacement = 20L;
    public long fastestInterval = 10000L;
    public long interval = 900000L;
    /**
     * Counts real fixes dropped near lastSuspiciousLocation; each new mock fix resets it to 0.
     */
    public int mockCount = 0;
    public LocationPriority priority = LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;
    /**
     * Only picks which interval throttles broadcasts in updateLocation; the request itself is
     * unaffected.
     */
    public boolean useFastInterval = false;
    /**
     * When positive, a broadcast also needs more whole seconds elapsed than this; 0 or less turns
     * the extra check off.
     */
    public int updateLimitSeconds = 0;
    /**
     * Both the fused client and the legacy API deliver to this callback on the looper chosen in
     * startLocationUpdates, so all fixes share the same filtering.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            GoogleLocationService.locationAvailability = locationAvailability.isLocationAvailable() ? 1 : 2;
            AppLogger.log(LogLevel.DEBUG.priority, "TUGoogleLocationService", "Location up to date = " + GoogleLocationService.locationAvailability, (Throwable)null);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest location in a batch is used; earlier ones in the result are ignored.
            GoogleLocationService.this.updateLocation(locationResult.getLastLocation());
        }
    };

    /**
     * Uses wall-clock time when lastFixTimeMillis is set, else boot-relative nanoseconds; a fix at
     * 10:00:00 read at 10:01:30 gives 90. A negative result, such as after the wall clock is set
     * back, becomes -32768, and with no fix at all the value is time since boot.
     */
    public static int getSecondsSinceLastFix() {
        int seconds = (int)(lastFixTimeMillis > 0L ? (System.currentTimeMillis() - lastFixTimeMillis) / 1000L : (SystemClock.elapsedRealtimeNanos() - lastFixElapsedNanos) / 1000000000L);
        return seconds < 0 ? -32768 : seconds;
    }

    public static boolean hasLastLocation() {
        // Compares against the invalid marker only, so the -16384 'not provided' value still
        // counts as a location.
        return roundedLatitude != -32768 && roundedLongitude != -32768;
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        return -90.0D <= latitude && latitude <= 90.0D && -180.0D <= longitude && longitude <= 180.0D;
    }

    public static int getAvailability() {
        // Reports 3 whenever Play services is available and the feature is not blocked, hiding the
        // 1 or 2 the callbacks store; otherwise the stored value is returned.
        return PlayServicesChecker.isAvailable() && !FeatureFlags.isBlocked(ConfigHolder.context) ? 3 : locationAvailability;
    }

    /**
     * Restores cached values from the JSON under key loc_8 and sets availability to 3 even when
     * nothing is saved. Fields are assigned one by one, so a JSONException partway leaves earlier
     * fields updated and later ones unchanged; the unrounded latitude and longitude are not
     * restored.
     */
    public static void loadLastKnownLocation() {
        locationAvailability = 3;
        String locArr = PrefsStore2.getStringPrefWithDefault(ConfigHolder.context, "loc_8", (String)null);
        if (locArr != null) {
            try {
                JSONObject locationObject = new JSONObject(locArr);
                roundedLatitude = locationObject.getDouble("lastKnownLat");
                roundedLongitude = locationObject.getDouble("lastKnownLng");
                speed = locationObject.getDouble("lastKnownSpeed");
                altitude = locationObject.getDouble("lastKnownAltitude");
                bearing = locationObject.getDouble("lastKnownBearing");
                accuracy = locationObject.getDouble("lastKnownHorizontalAccuracy");
                verticalAccuracy = locationObject.getDouble("lastKnownVerticalAccuracy");
                lastFixElapsedNanos = locationObject.getLong("lastLocationChange");
                // Without this key lastFixTimeMillis keeps its value, so getSecondsSinceLastFix
                // may fall back to the nanosecond time.
                if (locationObject.has("lastLocationChangeInDeviceTime")) {
                    lastFixTimeMillis = locationObject.getLong("lastLocationChangeInDeviceTime");
                }
            } catch (JSONException e) {
                Log2.error("TUGoogleLocationService", "Error retrieving stale location: " + e.getMessage());
            }
        }

    }

    /**
     * Runs under stateLock so concurrent callbacks cannot interleave field writes. Filters,
     * normalizes and stores one fix, then decides on the broadcast; an exception is logged and
     * leaves the fields written so far in place.
     */
    public final void updateLocation(Location location) {
        synchronized(stateLock) {
            if (fallbackTriggered) return;

            if (location == null) {
                return;
            } else {
                try {
                    int apiVersion = Build.VERSION.SDK_INT;
                    // A mock fix is never stored; it becomes the reference point and restarts the
                    // skip count.
                    if (location.isFromMockProvider()) {
                        lastSuspiciousLocation = location;
                        mockCount = 0;
                        return;
                    }

                    // Skip a few fixes that stay close to the last mock location
                    if (lastSuspiciousLocation != null && location.distanceTo(lastSuspiciousLocation) < 500.0F) {
                        // After a mock fix, the next five real fixes within 500 m are dropped as
                        // mockCount goes 1 to 5; the sixth clears the reference and is processed,
                        // while fixes farther away pass without touching the count.
                        if (mockCount < 5) {
                            ++mockCount;
                            return;
                        }
                        lastSuspiciousLocation = null;
                    }

                    // Taken before processing so throttling uses the time the fix was handled.
                    long currentSystemTime = SystemClock.elapsedRealtime();
                    if (location.getLatitude() >= -90.0D && location.getLatitude() <= 90.0D) {
                        latitude = location.getLatitude();
                        // Negative roundingDigits turns rounding off; the raw value is always kept
                        // in latitude.
                        roundedLatitude = ConfigHolder.getConfig().roundingDigits >= 0 ? roundToPrecision(latitude) : latitude;
                    } else {
                        // An out-of-range value stores the 'not provided' marker in both fields.
                        roundedLatitude = latitude = -16384;
                    }

                    if (location.getLongitude() >= -180.0D && location.getLongitude() <= 180.0D) {
                        longitude = location.getLongitude();
                        roundedLongitude = ConfigHolder.getConfig().roundingDigits >= 0 ? roundToPrecision(longitude) : longitude;
                    } else {
                        roundedLongitude = longitude = -16384;
                    }

                    if (location.hasAltitude()) {
                        altitude = location.getAltitude();
                    } else {
                        altitude = -16384;
                    }

                    if (location.hasSpeed()) {
                        speed = location.getSpeed();
                        // NaN becomes the invalid marker, which is different from the 'not
                        // provided' marker.
                        speed = Double.isNaN(speed) ? -32768 : speed;
                    } else {
                        speed = -16384;
                    }

                    if (location.hasBearing()) {
                        bearing = location.getBearing();
                        bearing = Double.isNaN(bearing) ? -32768 : bearing;
                    } else {
                        bearing = -16384;
                    }

                    if (location.hasAccuracy()) {
                        accuracy = location.getAccuracy();
                        // A negative reported accuracy is treated as invalid.
                        accuracy = accuracy >= 0.0D ? accuracy : -32768;
                        // Widen the accuracy by the distance the rounding moved the position
                        if (ConfigHolder.getConfig().roundingDigits >= 0 && accuracy >= 0.0D && hasLastLocation() && roundedLatitude != -16384 && roundedLongitude != -16384) {
                            Location unrounded = new Location("Actual Loc");
                            unrounded.setLatitude(latitude);
                            unrounded.setLongitude(longitude);
                            Location rounded = new Location("Rounded Loc");
                            rounded.setLatitude(roundedLatitude);
                            rounded.setLongitude(roundedLongitude);
                            accuracy += unrounded.distanceTo(rounded);
                        }
                    } else {
                        accuracy = -16384;
                    }

                    // getVerticalAccuracyMeters needs API 26, hence the check; otherwise the
                    // previous value stays.
                    if (apiVersion > 25 && location.hasVerticalAccuracy()) {
                        verticalAccuracy = location.getVerticalAccuracyMeters();
                        // Zero and NaN both map to the invalid marker.
                        verticalAccuracy = verticalAccuracy != 0.0D && !Double.isNaN(verticalAccuracy) ? verticalAccuracy : -32768;
                    }

                    // The nanos come from the fix itself, while the millis record when it was
                    // processed.
                    lastFixElapsedNanos = location.getElapsedRealtimeNanos();
                    lastFixTimeMillis = System.currentTimeMillis();
                    // Only rounded coordinates are persisted, which is what loadLastKnownLocation
                    // restores.
                    LoggerImpl.storeLastKnownLocation(roundedLatitude, roundedLongitude, altitude, speed, bearing, accuracy, verticalAccuracy, lastFixElapsedNanos, lastFixTimeMillis);

                    // The fix is already stored before this check; with the gate off, the fallback
                    // runs once and fallbackTriggered then blocks every later fix.
                    if (!FeatureFlags.isEnabled(ConfigHolder.getConfig().locationGate, false)) {
                        fallbackTriggered = true;
                        FallbackManager.applyFallback(false, true);
                        return;
                    }

                    long currentInterval = useFastInterval ? fastestInterval : interval;
                    // The first accepted fix only starts the timer and is not broadcast.
                    if (lastBroadcastElapsed == 0L) {
                        lastBroadcastElapsed = currentSystemTime;
                        return;
                    }

                    // With interval 900000 and updateLimitSeconds 0, a fix 899500 ms after the
                    // last broadcast passes since the threshold is interval minus 1 s, 899000;
                    // with updateLimitSeconds 900 it also needs 899 > 900 and fails.
                    long elapsed = currentSystemTime - lastBroadcastElapsed;
                    boolean shouldBroadcast = elapsed >= currentInterval - 1000L &&
                            (updateLimitSeconds <= 0 || (elapsed / 1000L) > updateLimitSeconds);

                    if (shouldBroadcast) {
                        // Reset only when a broadcast is sent, so elapsed counts from the last
                        // broadcast, not the last fix.
                        lastBroadcastElapsed = currentSystemTime;
                        Intent broadcast = new Intent();
                        broadcast.setAction("tusdk_10");
                        BroadcastManager.getInstance(context).sendBroadcast(broadcast);
                    }

                } catch (Exception e) {
                    AppLogger.log(LogLevel.WARNING.priority, "TUGoogleLocationService", "Error during updating location: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * BigDecimal.valueOf works from the double's shortest decimal string, so 1.2345 is rounded as
     * written; half-up moves negatives away from zero, so -1.2345 becomes -1.235.
     */
    public final double roundToPrecision(double value) {
        try {
            // Rounds half up, so with 3 digits 1.2345 becomes 1.235.
            // Callers skip this when roundingDigits is negative.
            value = BigDecimal.valueOf(value).setScale(ConfigHolder.getConfig().roundingDigits, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception e) {
            // keep the unrounded value
        }
        return value;
    }

    /**
     * Under LOCK, uses the fused client when the Play services version code is at least 11717000
     * and treats it as connected at once; otherwise builds a GoogleApiClient with this object as
     * callbacks. Building does not connect, so connected stays false until onConnected.
     * configureRequest runs unless an exception comes first.
     */
    public final void connectClient() {
        synchronized(LOCK) {
            try {
                if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 11717000) {
                    if (this.fusedClient == null) {
                        this.fusedClient = LocationServices.getFusedLocationProviderClient(this.context);
                    }

                    connecting = false;
                    connected = true;
                } else if (this.apiClient == null) {
                    connected = false;
                    this.apiClient = (new GoogleApiClient.Builder(this.context)).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).setHandler(TaskScheduler.backgroundHandler).build();
                } else {
                    // An existing legacy client reports its real connection state.
                    connected = this.apiClient.isConnected();
                }

                this.configureRequest();
            } catch (Exception e) {
                AppLogger.log(LogLevel.WARNING.priority, "TUGoogleLocationService", "Failed to retrieve Google Play Service client", e);
                connected = false;
            }

        }
    }

    /**
     * Recreates the request if cleared, then copies the current fields; changes to interval or
     * priority take effect only if this runs before startLocationUpdates.
     */
    public final void configureRequest() {
        if (this.locationRequest == null) {
            this.locationRequest = new LocationRequest();
        }

        this.locationRequest.setInterval(this.interval);
        this.locationRequest.setFastestInterval(this.fastestInterval);
        this.locationRequest.setSmallestDisplacement((float)this.smallestDisplacement);
        this.locationRequest.setPriority(this.priority.getValue());
    }

    @SuppressLint({"MissingPermission"})
    public final void startLocationUpdates() {
        try {
            // Callbacks run on the caller's looper when it has one, else the background looper;
            // with neither, only the one-off queries run and no updates are requested.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : TaskScheduler.getBackgroundLooper();
            // Fused path: returns quietly unless connectClient has created fusedClient.
            if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 11717000) {
                if (this.fusedClient == null) {
                    return;
                }

                if (this.callbackExecutor == null) {
                    // Task results are handed to TaskScheduler; if it throws, the error is logged
                    // and that result is lost.
                    this.callbackExecutor = new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            try {
                                TaskScheduler.execute(runnable);
                            } catch (Exception e) {
                                AppLogger.log(LogLevel.ERROR.priority, "TUGoogleLocationService", "Error getting last location: " + GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE + ", " + e.getMessage(), e);
                            }

                        }
                    };
                }

                // Seeds state with the cached last location; a null result is ignored by
                // updateLocation.
                this.fusedClient.getLastLocation().addOnSuccessListener(this.callbackExecutor, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        GoogleLocationService.this.updateLocation(location);
                    }
                });
                this.fusedClient.getLocationAvailability().addOnSuccessListener(this.callbackExecutor, new OnSuccessListener<LocationAvailability>() {
                    @Override
                    public void onSuccess(LocationAvailability locationAvailability) {
                        GoogleLocationService.locationAvailability = locationAvailability.isLocationAvailable() ? 1 : 2;
                        AppLogger.log(LogLevel.DEBUG.priority, "TUGoogleLocationService", "Location up to date = " + GoogleLocationService.locationAvailability, (Throwable)null);
                    }
                });
                if (looper != null) {
                    this.fusedClient.requestLocationUpdates(this.locationRequest, this.locationCallback, looper);
                }
            } else {
                FusedLocationProviderApi api = LocationServices.FusedLocationApi;
                this.updateLocation(api.getLastLocation(this.apiClient));
                // The legacy API registers only once until stopLocationUpdates clears
                // locationUpdatesRequested.
                if (connected && !this.locationUpdatesRequested && looper != null) {
                    api.requestLocationUpdates(this.apiClient, this.locationRequest, this.locationCallback, looper);
                    this.locationUpdatesRequested = true;
                }
            }

        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error start location updates: "), LogLevel.ERROR.priority, "TUGoogleLocationService", e);
        }
    }

    /**
     * On the legacy path this also disconnects and drops the client, so connectClient must build a
     * new one before restarting; connected is cleared on both paths unless an exception occurs.
     */
    public void stopLocationUpdates() {
        try {
            if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 11717000) {
                if (this.fusedClient != null) {
                    this.fusedClient.removeLocationUpdates(this.locationCallback);
                }
            } else if (connected && this.locationUpdatesRequested) {
                LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this.locationCallback);
                this.apiClient.disconnect();
                this.apiClient = null;
                this.locationUpdatesRequested = false;
            }

            connected = false;
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error remove location updates: "), LogLevel.WARNING.priority, "TUGoogleLocationService", e);
        }

    }

    /**
     * Legacy callback: marks connected, sends a broadcast and starts updates; does nothing when no
     * legacy client exists.
     */
    @Override
    @Deprecated
    public void onConnected(Bundle bundle) {
        try {
            if (this.apiClient != null) {
                connecting = false;
                connected = true;
                Intent intent = new Intent();
                intent.setAction("tusdk_11");
                BroadcastManager.getInstance(this.context).sendBroadcast(intent);
                this.startLocationUpdates();
            }

        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in GooglePlay onConnected: "), LogLevel.WARNING.priority, "TUGoogleLocationService", e);
        }
    }

    @Override
    @Deprecated
    public void onConnectionFailed(ConnectionResult result) {
        AppLogger.log(LogLevel.INFO.priority, "TUGoogleLocationService", "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode(), (Throwable)null);
        connecting = false;
        roundedLatitude = -32768;
        roundedLongitude = -32768;
        altitude = -32768;
        accuracy = -32768;
        speed = -32768;
        bearing = -32768;
        if (result.hasResolution()) {
            try {
                if (this.context instanceof Activity) {
                    AppLogger.log(LogLevel.INFO.priority, "TUGoogleLocationService", "Failed but starting resolution", (Throwable)null);
                    Activity activity = (Activity)this.context;
                    if (result.hasResolution()) {
                        PendingIntent resolution = result.getResolution();
                        Objects.requireNonNull(resolution, "null reference");
                        activity.startIntentSenderForResult(resolution.getIntentSender(), 9000, (Intent)null, 0, 0, 0);
                    }
                } else {
                    AppLogger.log(LogLevel.INFO.priority, "TUGoogleLocationService", "Failed and not starting resolution", (Throwable)null);
                }
            } catch (Exception e) {
                AppLogger.log(LogLevel.INFO.priority, "TUGoogleLocationService", "Failed and error trying to find resolution:", e);
            }
        } else {
            AppLogger.log(LogLevel.INFO.priority, "TUGoogleLocationService", "Failed and no resolution.", (Throwable)null);
        }

    }

    /**
     * Asks the legacy client to reconnect; onConnected sets connected again when that succeeds.
     */
    @Override
    @Deprecated
    public void onConnectionSuspended(int cause) {
        connected = false;
        if (this.apiClient != null) {
            this.apiClient.connect();
        }

    }
}
