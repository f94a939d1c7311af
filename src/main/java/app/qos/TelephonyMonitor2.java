/*
 * Tracks telephony state through four TelephonyCallback listeners and serves it through the
 * SignalStrengthReader overrides. startListening registers them with SafeExecutor, stopListening
 * removes all four, and refreshListening adds or removes only the cell-location listener when its
 * permission result changes. Each listener reaches this object via MonitorOwner and writes its
 * public fields. Display info sets network, override and NR status and may post a snapshot;
 * service-state and cell-location changes may build a TestResult for ConnectivityReceiver; call
 * state is stored as given. The service-state and cell-location listeners share initialEvent, so
 * the first event from either is dropped.
 */
package app.qos;

import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.constraintlayout.core.Cache;

import logging.ErrorLogger;

import com.tutelatechnologies.sdk.framework.OverrideNetworkType;
import com.tutelatechnologies.sdk.framework.ConnectionStatus;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.ConfigHolder;

import java.util.concurrent.Executor;

public class TelephonyMonitor2 extends SignalStrengthReader {

    // gives the callbacks access to the monitor that created them
    public interface MonitorOwner {
        TelephonyMonitor2 getMonitor();
    }

    /**
     * Each callback is built once and reused, so stopListening unregisters the same references
     * that startListening registered.
     */
    public final DisplayInfoCallback displayCallback;
    public final ServiceStateCallback serviceCallback;
    public final CellLocationCallback cellCallback;
    public final CallStateCallback callStateCallback;

    /**
     * Holds -16384 until the first call-state event and again after reset; onCallStateChanged
     * overwrites it with the platform's state code.
     */
    public int callState = -16384;
    public ServiceState serviceState = null;
    public OverrideNetworkType overrideNetworkType = OverrideNetworkType.UNKNOWN;
    public NetworkType networkType = NetworkType.UNKNOWN;
    public ConnectionStatus connectionStatus = ConnectionStatus.NOT_PERFORMED;

    /**
     * Returns this outer instance. Because it is a field initializer, it exists before the
     * constructor body hands it to the four callbacks.
     */
    public MonitorOwner owner = new TelephonyMonitor2.MonitorOwner() {
        @Override
        public TelephonyMonitor2 getMonitor() {
            return TelephonyMonitor2.this;
        }
    };
    /**
     * Shared by ServiceStateCallback and CellLocationCallback: whichever fires first clears it and
     * ignores that event. reset does not set it back to true.
     */
    public boolean initialEvent = true;


    public TelephonyMonitor2() {
        displayCallback = new DisplayInfoCallback(owner);
        serviceCallback = new ServiceStateCallback(owner);
        cellCallback = new CellLocationCallback(owner);
        callStateCallback = new CallStateCallback(owner);
    }

    @Override
    public void startListening() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // The service state and display callbacks are always registered. Cell location and
            // call state are registered only when their FeatureFlags checks pass. FeatureFlags.cellLocationEnabled records whether
            // cellCallback was registered.
            tm.registerTelephonyCallback(new SafeExecutor(), serviceCallback);
            if (FeatureFlags.hasPermission(context, true)) {
                // Each registration gets its own SafeExecutor; the executor holds no state, so the
                // separate instances behave alike.
                tm.registerTelephonyCallback(new SafeExecutor(), cellCallback);
                FeatureFlags.cellLocationEnabled = true;
            } else {
                FeatureFlags.cellLocationEnabled = false;
            }
            if (FeatureFlags.hasPhoneStatePermission(context)) {
                tm.registerTelephonyCallback(new SafeExecutor(), callStateCallback);
            }
            tm.registerTelephonyCallback(new SafeExecutor(), displayCallback);
        } catch (SecurityException e) {
            AppLogger.log(LogLevel.WARNING.severity, "TUTelephonyManager", "Start Telephony Callback Listener failed due to permission: " + e.getMessage(), e);
        } catch (TelephonyServiceException re) {
            AppLogger.log(LogLevel.WARNING.severity, "TUTelephonyManager", "Start Telephony Callback Listener failed due to service: " + re.getMessage(), re);
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.severity, "TUTelephonyManager", "Start Telephony Callback Listener failed: " + e.getMessage(), e);
            this.stopListening();
        }
    }

    @Override
    public void stopListening() {
        try {
            TelephonyManager tm = getTelephonyManager();
            // Unregisters all four whether or not each was registered. All four calls sit in one
            // try, so an exception in one skips the ones after it.
            tm.unregisterTelephonyCallback(serviceCallback);
            tm.unregisterTelephonyCallback(cellCallback);
            tm.unregisterTelephonyCallback(callStateCallback);
            tm.unregisterTelephonyCallback(displayCallback);

        } catch (Exception e) {
            ErrorLogger.report(e, new StringBuilder("Stop Telephony Callback Listener failed: "), LogLevel.WARNING.severity, "TUTelephonyManager", e);
        }
    }

    @Override
    public void refreshListening() {
        boolean cellInfoEnabled = FeatureFlags.hasPermission(context, true);
        // Acts only when the current FeatureFlags.hasPermission result differs from the state recorded in FeatureFlags.cellLocationEnabled.
        if (FeatureFlags.cellLocationEnabled == cellInfoEnabled) return;
        // Example: permission was denied at startListening (flag false) and is now granted, so the
        // callback is registered and the flag set true. A later call with no change returns at the
        // check above.
        try {
            TelephonyManager telephonyManager = getTelephonyManager();
            if (cellInfoEnabled) {
                telephonyManager.registerTelephonyCallback(new SafeExecutor(), cellCallback);
            } else {
                telephonyManager.unregisterTelephonyCallback(cellCallback);
            }
            // Updated only after the register or unregister call returns. On an exception the flag
            // keeps its old value, so the next refresh tries again.
            FeatureFlags.cellLocationEnabled = cellInfoEnabled;
        } catch (Exception e) {
            ErrorLogger.report(e, new StringBuilder("Register cellLocation TelephonyCallback failed: "), LogLevel.WARNING.severity, "TUTelephonyManager", e);
        }
    }

    // runs callbacks inline and hands anything they throw to the crash handler
    public static class SafeExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
            // Runs the command synchronously on the thread that called execute.
            try {
                command.run();
            } catch (AbstractMethodError e) {
                AppLogger.log(
                        LogLevel.ERROR.severity,
                        "TUTelephonyManager",
                        "AbstractMethodError in TelephonyCallback Runnable: " + e.getMessage(),
                        null
                );
                CrashReporter.getExceptionHandler().uncaughtException(Thread.currentThread(), e);
            } catch (Throwable t) {
                AppLogger.log(
                        LogLevel.ERROR.severity,
                        "TUTelephonyManager",
                        "Throwable in TelephonyCallback Runnable: " + t.getMessage(),
                        null
                );
                CrashReporter.getExceptionHandler().uncaughtException(Thread.currentThread(), t);
            }
        }
    }

    public static class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        public final TelephonyMonitor2.MonitorOwner owner;

        public DisplayInfoCallback(TelephonyMonitor2.MonitorOwner owner) {
            this.owner = owner;
        }


        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {

            Log2.debug("TUTelephonyManager", "Received Display Info");
            TelephonyMonitor2 monitor = owner.getMonitor();
            monitor.networkType = NetworkType.fromCode(telephonyDisplayInfo.getNetworkType());
            monitor.overrideNetworkType = OverrideNetworkType.fromOverrideType(telephonyDisplayInfo.getOverrideNetworkType());
            // Reset to UNKNOWN on every display event so an earlier CONNECTED doesn't carry over.
            // Only LTE combined with the NR_NSA override sets CONNECTED; for example, an NR
            // network type with any override stays UNKNOWN.
            monitor.connectionStatus = ConnectionStatus.UNKNOWN;
            if (monitor.networkType == NetworkType.LTE && monitor.overrideNetworkType == OverrideNetworkType.NR_NSA) {
                monitor.connectionStatus = ConnectionStatus.CONNECTED;
            }

            // A fresh cache is pushed only when FeatureFlags.isMobileType accepts the stored connection type ConfigHolder.lastCarrier.
            if (FeatureFlags.isMobileType(ConfigHolder.lastCarrier)) {
                // Passes a fresh Cache from getSnapshot, true, and the id that the connection
                // insert stored in ConfigHolder.lastConnectionId.
                u0_2.postNetworkState(
                        monitor.getSnapshot(),
                        true,
                        ConfigHolder.lastConnectionId
                );
            }
        }
    }

    public static class ServiceStateCallback extends TelephonyCallback implements TelephonyCallback.ServiceStateListener {
        public final TelephonyMonitor2.MonitorOwner owner;

        public ServiceStateCallback(TelephonyMonitor2.MonitorOwner owner) {
            this.owner = owner;
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            Log2.debug("TUTelephonyManager", "Received Service State Info");
            TelephonyMonitor2 monitor = owner.getMonitor();
            // Stored before the filtering below, so getServiceState and getSnapshot reflect every
            // event, including the first one and any that are skipped.
            monitor.serviceState = serviceState;
            // notification of potential change to network
            CarrierType carrierType = ConnectionInfo.getConnectionType(monitor.context);
            // No snapshot is built for the first event, or when the current connection type still
            // equals the stored ConfigHolder.lastCarrier. Only a type change gets through.
            if (monitor.initialEvent || carrierType == ConfigHolder.lastCarrier) {
                monitor.initialEvent = false;
                return;
            }
            // Types accepted by FeatureFlags.isWifiType also produce no snapshot.
            if (FeatureFlags.isWifiType(carrierType)) {
                return;
            }
            // Builds a TestResult stamped with the current wall-clock time and the new type, then
            // passes it to handleNetworkState. Wi-Fi types were filtered out above, so only
            // changes to a non-Wi-Fi type get here.
            TestResult connection = ConnectivityReceiver.createStateSnapshot(monitor.context, System.currentTimeMillis(),
                    carrierType);
            ConnectivityReceiver.handleNetworkState(monitor.context, connection);
        }
    }

    public static class CellLocationCallback extends TelephonyCallback implements TelephonyCallback.CellLocationListener {
        public final TelephonyMonitor2.MonitorOwner owner;

        public CellLocationCallback(TelephonyMonitor2.MonitorOwner owner) {
            this.owner = owner;
        }

        @Override
        public void onCellLocationChanged(CellLocation cellLocation) {
            Log2.debug("TUTelephonyManager", "Received Service State Info");
            TelephonyMonitor2 monitor = owner.getMonitor();
            // There is no comparison with ConfigHolder.lastCarrier here, so any cell change after the first event
            // can lead to a snapshot.
            if (monitor.initialEvent) {
                // Clears the shared flag. After that, a first service-state event is no longer
                // skipped outright and is filtered only by the type comparison.
                monitor.initialEvent = false;
                return;
            }
            CarrierType carrierType = ConnectionInfo.getConnectionType(monitor.context);
            if (FeatureFlags.isWifiType(carrierType)) {
                return;
            }
            TestResult connection = ConnectivityReceiver.createStateSnapshot(monitor.context, System.currentTimeMillis(),
                    carrierType);
            ConnectivityReceiver.handleNetworkState(monitor.context, connection);
        }
    }

    public static class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        public final TelephonyMonitor2.MonitorOwner owner;

        public CallStateCallback(TelephonyMonitor2.MonitorOwner owner) {
            this.owner = owner;
        }

        @Override
        public void onCallStateChanged(int state) {
            Log2.debug("TUTelephonyManager", "Received Call State Info " + state);
            TelephonyMonitor2 monitor = owner.getMonitor();
            // The raw platform value is kept as given; getCallState2 returns it until the next
            // event or reset.
            monitor.callState = state;

        }
    }

    @Override
    public OverrideNetworkType getRadioType() {
        // Returns the display override type, which stays UNKNOWN until the first display event.
        return overrideNetworkType;
    }

    @Override
    public Cache getSnapshot() {
        // Builds a new Cache on every call from the service state, NR status, override type and
        // network type as they stand at that moment.
        return new Cache(serviceState, connectionStatus, overrideNetworkType, networkType);
    }

    @Override
    public void reset() {
        // Restores the field defaults and clears cachedReading from the superclass. initialEvent
        // and the callback registrations are left as they are.
        serviceState = null;
        overrideNetworkType = OverrideNetworkType.UNKNOWN;
        networkType = NetworkType.UNKNOWN;
        connectionStatus = ConnectionStatus.NOT_PERFORMED;
        callState = -16384;
        cachedReading = null;
    }

    @Override
    public ConnectionStatus getNrState() {
        return connectionStatus;
    }

    @Override
    public ServiceState getServiceState() {
        return serviceState;
    }

    @Override
    public NetworkType getDisplayType() {
        return networkType;
    }

    @Override
    public int getCallState2() {
        return callState;
    }
}
