/*
 * Starts and stops location tracking through a shared GoogleLocationService and reacts to location
 * broadcasts. Unless PermissionChecker reports a restriction, startLocation registers one receiver
 * for the "tusdk_10" action on BroadcastManager. It then copies interval, displacement, priority
 * and update-cap settings from ConfigHolder.settings() into the service, connects it and requests
 * updates. Each broadcast that arrives after ignoreUntil dispatches a LocationChange trigger to
 * FallbackManager. stopLocation unregisters the receiver and stops updates; in the restricted
 * case, startLocation loads the last known location and then calls it.
 */
package app.qos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.DeviceInfo2;
import com.tutelatechnologies.sdk.framework.FallbackManager;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LocationPriority;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.TriggerType;

public class LocationHelper {
   /**
    * Set true only after registerReceiver and false only after unregisterReceiver, so the receiver
    * is never registered or removed twice.
    */
   public static boolean receiverRegistered;
   /**
    * Epoch milliseconds before which received broadcasts are dropped; it is reset only when the
    * receiver is newly registered.
    */
   public static long ignoreUntil;
   public static BroadcastReceiver locationReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         Log2.debug("TNAT_LISTENER_Location", "new Location Received");
         // Broadcasts must arrive strictly after ignoreUntil; a failing dispatch is logged, so
         // onReceive does not throw.
         if (System.currentTimeMillis() > LocationHelper.ignoreUntil) {
            try {
               FallbackManager.dispatch(TriggerType.LocationChange, 0L);
            } catch (Exception e) {
               Log2.error("TNAT_LISTENER_Location", "NEW Location Received Error.", e);
            }

         }
      }
   };

   public static String getLocationParams() {
      // Builds five comma-separated values in brackets: rounded latitude, rounded longitude,
      // altitude, accuracy and vertical accuracy, read from GoogleLocationService's static fields.
      return "[" + GoogleLocationService.roundedLatitude + "," + GoogleLocationService.roundedLongitude + "," + GoogleLocationService.altitude + "," + GoogleLocationService.accuracy + "," + GoogleLocationService.verticalAccuracy + "]";
   }

   public static void stopLocation() {
      Log2.debug("TNAT_LISTENER_Location", "Removing location services");
      // Unregisters only when both the flag and the receiver say a registration exists; location
      // updates are stopped in either case.
      if (receiverRegistered) {
         if (locationReceiver != null) {
            BroadcastManager.getInstance(ConfigHolder.context).unregisterReceiver(locationReceiver);
            receiverRegistered = false;
         }
      }

      if (ConfigHolder.locationService != null) {
         ConfigHolder.locationService.stopLocationUpdates();
      }

   }

   public static void startLocation(boolean background) {
      Log2.debug("TNAT_LISTENER_Location", "connect To Location Services ");
      if (!PermissionChecker.isLocationRestricted(PermissionChecker.restrictionState)) {
         if (!background) {
            // On a foreground start, an availability of 3 resets locationAvailability to 0 before
            // connecting; background starts leave it unchanged.
            if (GoogleLocationService.getAvailability() == 3) {
               GoogleLocationService.locationAvailability = 0;
            }
         }

         if (!receiverRegistered) {
            // updates arriving in the first 10 seconds are ignored
            ignoreUntil = System.currentTimeMillis() + 10000L;
            IntentFilter ifilter = new IntentFilter("tusdk_10");
            BroadcastManager.getInstance(ConfigHolder.context).registerReceiver(locationReceiver, ifilter);
            receiverRegistered = true;
         }

         // The settings are in seconds and are converted to milliseconds, e.g. 30 becomes 30000.
         long interval = ConfigHolder.settings().locationInterval * 1000L;
         long fastestInterval = ConfigHolder.settings().fastestLocationInterval * 1000L;
         // Above API 22, a background start replaces the update interval with
         // backgroundLocationInterval; the fastest interval keeps the foreground value.
         if (background && Build.VERSION.SDK_INT > 22) {
            interval = ConfigHolder.settings().backgroundLocationInterval * 1000L;
         }

         Log2.info("TNAT_LISTENER_Location", "Init GooglePlayServ - BG:" + background + ",A:" + interval + ", P:" + fastestInterval);
         // The service is created once and kept in ConfigHolder, so later starts and stopLocation
         // act on the same object.
         if (ConfigHolder.locationService == null) {
            ConfigHolder.locationService = new GoogleLocationService();
         }

         if (ConfigHolder.locationService != null) {
            GoogleLocationService gls = ConfigHolder.locationService;
            Context ctx = ConfigHolder.context;
            long smallestDisplacement = (long)ConfigHolder.settings().smallestDisplacement;
            LocationPriority pri = DeviceInfo2.priorityFor(ConfigHolder.settings().locationPriority);
            boolean useFastInterval = ConfigHolder.settings().fastIntervalEnabled;
            // The update limit follows the same background flag as the interval.
            int cap = background ? ConfigHolder.settings().backgroundUpdateLimit : ConfigHolder.settings().foregroundUpdateLimit;
            // The static connecting flag is set and fallbackTriggered cleared before any
            // connection attempt, including when permission turns out to be missing.
            GoogleLocationService.connecting = true;
            GoogleLocationService.fallbackTriggered = false;

            try {
               gls.context = ctx;
               // Any existing client is stopped before the new intervals, priority and limit are
               // applied.
               if (gls.fusedClient != null || gls.apiClient != null) {
                  gls.stopLocationUpdates();
               }

               gls.fastestInterval = fastestInterval;
               gls.interval = interval;
               gls.smallestDisplacement = smallestDisplacement;
               gls.priority = pri;
               gls.useFastInterval = useFastInterval;
               gls.updateLimitSeconds = cap;
               // Without location permission no client is connected; only the last known location
               // is loaded.
               if (!FeatureFlags.hasLocationPermission(ctx)) {
                  AppLogger.log(LogLevel.WARNING.priority, "TUGoogleLocationService", "No Location permissions enabled.", null);
                  GoogleLocationService.loadLastKnownLocation();
               } else {
                  gls.connectClient();
                  // With a Play Services library version code of at least 11717000, updates are
                  // requested straight away. Otherwise an unconnected apiClient is connected, or a
                  // connected one restarts updates if they were requested earlier.
                  if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 11717000) {
                     gls.startLocationUpdates();
                  } else if (!GoogleLocationService.connected && gls.apiClient != null) {
                     gls.apiClient.connect();
                  } else if (gls.locationUpdatesRequested && gls.apiClient != null) {
                     gls.startLocationUpdates();
                  }
               }
            } catch (Exception e) {
               AppLogger.log(LogLevel.ERROR.priority, "TUGoogleLocationService", "Failed connect to Google Play Services", e);
            }
         }

      } else {
         // Detailed logging adds locationMode and whether background collection is turned off.
         if (FeatureFlags.isDetailedLoggingEnabled(ConfigHolder.context)) {
            Log2.info("TNAT_LISTENER_Location", "STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION allowBGLocation: " + ConfigFlags.locationMode + " turnOffBackgroundCollection : " + !ConfigHolder.settings().backgroundCollection);
         } else {
            Log2.debug("TNAT_LISTENER_Location", "STOPPING LOCATION RECEIVER: BG LOCATION RESTRICTION");
         }

         // Restricted case: the cached location is loaded first, then the receiver and updates are
         // torn down.
         GoogleLocationService.loadLastKnownLocation();
         stopLocation();
      }
   }
}
