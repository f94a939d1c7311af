/*
 * A telephony monitor built on a single PhoneStateListener; TelephonyMonitor.getInstance selects
 * it below API 24. startListening builds an event mask from SDK level, permissions and multi-SIM
 * state and registers the StateListener with a lazily fetched TelephonyManager. The listener
 * caches the latest service state, signal strength and display info, and the getters and
 * getSnapshot read them back, using defaults when no listener exists yet. On a non-Wi-Fi change of
 * cell location or carrier type, the listener builds a snapshot through ConnectivityReceiver and
 * passes it on. Mobile network states are posted to FallbackManager, and refreshListening
 * re-registers when the cell-location permission changes.
 */
package app.qos;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.constraintlayout.core.Cache;

import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.ConnectionStatus;
import com.tutelatechnologies.sdk.framework.FallbackManager;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.OverrideNetworkType;

import java.lang.reflect.Field;

public class PhoneStateMonitor extends TelephonyMonitor {
   public PhoneStateMonitor.StateListener listener = null;

   public ServiceState getServiceState() {
      return this.listener == null ? null : this.listener.serviceState;
   }

   public ConnectionStatus getNrState() {
      return this.listener == null ? ConnectionStatus.NOT_PERFORMED : this.listener.nrState;
   }

   @Override
   public OverrideNetworkType getRadioType() {
      return this.listener == null ? OverrideNetworkType.UNKNOWN : this.listener.overrideType;
   }

   public NetworkType getDisplayType() {
      return this.listener == null ? NetworkType.UNKNOWN : this.listener.networkType;
   }

   @Override
   public void reset() {
      // Drops the cached manager so the next getTelephonyManager call fetches it again, and
      // returns the listener's cached readings to their defaults while keeping the listener
      // itself.
      this.telephonyManager = null;
      if (this.listener == null) return;
      this.listener.signalStrength = null;
      this.listener.lastSignalTime = 0L;
      this.listener.serviceState = null;
      this.listener.overrideType = OverrideNetworkType.UNKNOWN;
      this.listener.networkType = NetworkType.UNKNOWN;
      this.listener.nrState = ConnectionStatus.NOT_PERFORMED;
   }

   @Override
   public Cache getSnapshot() {
      return new Cache(this.getServiceState(), this.getNrState(), this.getRadioType(), this.getDisplayType());
   }

   @Override
   public SignalStrength getSignalStrength(long maxAgeMillis) {
      // The argument is compared with the time of the last update as an epoch time, e.g.
      // lastSignalTime 1000 with argument 900 returns the signal, and with argument 1100 returns
      // null.
      return this.listener == null ? null : (maxAgeMillis <= this.listener.lastSignalTime ? this.listener.signalStrength : null);
   }

   @Override
   public boolean setSubId(int newSubId) {
      // Acts only when a listener exists and the ID differs; reflection writes the mSubId field of
      // the PhoneStateListener base class.
      if (this.listener != null && this.subId != newSubId) {
         try {
            Field mSubIdField = PhoneStateListener.class.getDeclaredField("mSubId");
            mSubIdField.setAccessible(true);
            mSubIdField.set(this.listener, newSubId);
         } catch (Exception e) {
            AppLogger.log(LogLevel.ERROR.priority, "TUTelephonyManager", "Setting mSubId in PhoneStateListener failed", e);
         }

         // The stored subId is updated and true returned even when the reflective write failed and
         // was only logged.
         this.subId = newSubId;
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void startListening() {
      try {
         if (this.listener == null) {
            this.listener = new PhoneStateMonitor.StateListener();
         }

         int subId = this.subId;
         int sdkVersion = Build.VERSION.SDK_INT;
         boolean isMultiSim = PrefsStore.isMultiSim(this.context);
         boolean hasPhoneStatePermission = FeatureFlags.hasPhoneStatePermission(this.context);
         // Cleared before the permission check so that it matches the mask actually registered;
         // refreshListening compares it with the current permission.
         FeatureFlags.cellLocationEnabled = false;
         // service state, plus cell location when enabled
         int events = PhoneStateListener.LISTEN_SERVICE_STATE;
         if (FeatureFlags.hasPermission(ConfigHolder.context, true)) {
            FeatureFlags.cellLocationEnabled = true;
            events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CELL_LOCATION;
         }

         // Display-info events (1048576) are requested only on API 30 and only with the
         // phone-state permission.
         if (sdkVersion == 30 && hasPhoneStatePermission) {
            events |= PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED;
         }

         // Below API 28, signal strengths are requested on single-SIM devices, or on multi-SIM
         // devices once a subscription ID other than -1 is set.
         if (sdkVersion < 28 && (!isMultiSim || subId != -1)) {
            events |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
         }

         this.getTelephonyManager().listen(this.listener, events);
      } catch (SecurityException e) {
         AppLogger.log(LogLevel.WARNING.priority, "TUTelephonyManager", "Start PhoneStateListener failed due to permission: " + e.getMessage(), e);
      } catch (Exception e) {
         AppLogger.log(LogLevel.WARNING.priority, "TUTelephonyManager", "Start PhoneStateListener failed: " + e.getMessage(), e);
         this.stopListening();
      }

   }

   @Override
   public void stopListening() {
      if (this.listener != null) {
         try {
            // An event mask of 0 stops all callbacks for this listener.
            this.getTelephonyManager().listen(this.listener, 0);
         } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUTelephonyManager", "Stop PhoneStateListener failed: " + e.getMessage(), e);
         }
      }

   }

   @Override
   public void refreshListening() {
      // Re-registers only when the permission state differs from the one the current mask was
      // built with, e.g. when location permission is granted after listening started.
      if (FeatureFlags.cellLocationEnabled != FeatureFlags.hasPermission(this.context, true)) {
         this.stopListening();
         this.startListening();
      }

   }

   @Override
   public TelephonyManager getTelephonyManager() throws SecurityCheckFailure {
      if (this.telephonyManager == null) {
         try {
            this.telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
         } catch (Exception e) {
            AppLogger.log(LogLevel.ERROR.priority, "TUTelephonyManager", "Exception while getting telephony service: " + e.getMessage(), e);
            // The exception's class name is checked as text, so a DeadSystemException gets its own
            // message; every failure is rethrown as SecurityCheckFailure.
            if (e.getClass().toString().contains("DeadSystemException")) {
               throw new SecurityCheckFailure("DeadSystemException was thrown by TUTelephonyManager.");
            }

            throw new SecurityCheckFailure("An Exception was thrown by TUTelephonyManager. Exception: " + e.getMessage());
         }
      }

      return this.telephonyManager;
   }

   @Override
   public int getCallState2() {
      try {
         return this.getTelephonyManager().getCallState();
      } catch (SecurityCheckFailure e) {
         // Returns -32768 instead of a call state when the telephony service cannot be obtained.
         return -32768;
      }
   }

   /**
    * Caches the latest telephony readings for the enclosing monitor; its constructor is private,
    * so only the monitor creates it, and it takes the context from ConfigHolder.
    */
   public static class StateListener extends PhoneStateListener {
      public final Context context;
      /**
       * True until the first baseline callback has been consumed: the first cell-location callback
       * is never reported, and when cell location is not listened for, the first service-state
       * callback clears it instead.
       */
      public boolean first;
      public SignalStrength signalStrength;
      public long lastSignalTime;
      public ServiceState serviceState;
      public OverrideNetworkType overrideType;
      public NetworkType networkType;
      public ConnectionStatus nrState;

      private StateListener() {
         this.context = ConfigHolder.context;
         this.first = true;
         this.signalStrength = null;
         this.lastSignalTime = 0L;
         this.serviceState = null;
         this.overrideType = OverrideNetworkType.UNKNOWN;
         this.networkType = NetworkType.UNKNOWN;
         this.nrState = ConnectionStatus.NOT_PERFORMED;
      }

      @Override
      public void onCellLocationChanged(CellLocation location) {
         // A Wi-Fi connection type returns early, but first is still cleared because that return
         // happens only after the first callback.
         if (!this.first) {
            CarrierType carrierType = ConnectionInfo.getConnectionType(this.context);
            if (FeatureFlags.isWifiType(carrierType)) {
               return;
            }

            TestResult testResult = ConnectivityReceiver.createStateSnapshot(this.context, System.currentTimeMillis(), carrierType);
            ConnectivityReceiver.handleNetworkState(this.context, testResult);
         }

         this.first = false;
      }

      @Override
      public void onSignalStrengthsChanged(SignalStrength signalStrength) {
         // This timestamp is what getSignalStrength compares its argument against.
         this.lastSignalTime = System.currentTimeMillis();
         this.signalStrength = signalStrength;
      }

      @Override
      public void onServiceStateChanged(ServiceState serviceState) {
         this.serviceState = serviceState;
         // On API 29 and above, when the last carrier is mobile, the NR state parsed from the
         // service state is posted with override NOT_PERFORMED and the flag false. The
         // display-info path posts with the flag true.
         if (FeatureFlags.isMobileType(ConfigHolder.lastCarrier)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               ConnectionStatus nrState = ServiceStateParser.getNrState(serviceState, ConnectionStatus.NOT_PERFORMED, true);
               FallbackManager.postNetworkState(new Cache(serviceState, nrState, OverrideNetworkType.NOT_PERFORMED, NetworkType.UNKNOWN), false, ConfigHolder.lastConnectionId);
            }
         }

         CarrierType carrierType = ConnectionInfo.getConnectionType(this.context);
         // Only a carrier type different from ConfigHolder.lastCarrier triggers a snapshot, and a
         // Wi-Fi type returns before one is built.
         if (!this.first && carrierType != ConfigHolder.lastCarrier) {
            if (FeatureFlags.isWifiType(carrierType)) {
               return;
            }

            TestResult testResult = ConnectivityReceiver.createStateSnapshot(this.context, System.currentTimeMillis(), carrierType);
            ConnectivityReceiver.handleNetworkState(this.context, testResult);
         } else if (this.first) {
            if (!FeatureFlags.cellLocationEnabled) {
               this.first = false;
            }
         }

      }

      @Override
      public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
         // Every display-info callback replaces all three cached values, and nrState falls back to
         // UNKNOWN.
         this.overrideType = OverrideNetworkType.fromOverrideType(info.getOverrideNetworkType());
         this.networkType = NetworkType.fromNetworkType(info.getNetworkType());
         this.nrState = ConnectionStatus.UNKNOWN;
         // NR is CONNECTED only for LTE with an NR_NSA override, e.g. LTE with NR_NSA gives
         // CONNECTED and LTE with no override gives UNKNOWN.
         if (this.networkType == NetworkType.LTE) {
            if (this.overrideType == OverrideNetworkType.NR_NSA) {
               this.nrState = ConnectionStatus.CONNECTED;
            }
         }

         // Posts only when the last carrier is mobile, pairing the new display info with the
         // cached service state.
         if (FeatureFlags.isMobileType(ConfigHolder.lastCarrier)) {
            FallbackManager.postNetworkState(new Cache(this.serviceState, this.nrState, this.overrideType, this.networkType), true, ConfigHolder.lastConnectionId);
         }

      }
   }
}
