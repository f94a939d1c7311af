/*
 * Tracks the device's connectivity and Wi-Fi connection timing in static fields, and turns each
 * relevant change into a state snapshot that is broadcast and stored. startWatching registers
 * connectivityReceiver for three actions: connectivity change, supplicant state change and Wi-Fi
 * state change. onReceive sends each one to handleNetworkState, handleWifiState or
 * handleMobileState. The supplicant path records when association, authentication and IP
 * acquisition happen. The Wi-Fi state path and the connectivity path turn those times into ipDelay
 * and connectionDelay, write them into the snapshot's bytesUp and bytesDown, and reset the timers.
 * handleNetworkState runs under lock and calls broadcastState only when the type, network name or
 * cell values differ from the remembered ones.
 */
package app.qos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.SdkUtils;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

public class ConnectivityReceiver {
    /**
     * Set by startWatching and cleared by stopWatching, so the receiver is never registered or
     * unregistered twice from this class.
     */
    public static boolean active;
    /**
     * Makes sure only the first AUTHENTICATING event of an attempt is timed. It is cleared when
     * association starts, when IP acquisition starts, or when the timers reset.
     */
    public static boolean authenticating;
    /**
     * authenticatingTime, connectingTime and ipObtainingTime hold System.currentTimeMillis values.
     * resetTimers puts them back to -32768, and a difference is taken only from a time that is not
     * -32768.
     */
    public static long authenticatingTime = -32768;
    /**
     * Type from the last reported change. While it is UNKNOWN, the next handleNetworkState call
     * adopts the incoming type, and the Wi-Fi paths force both delays to -16384.
     */
    public static CarrierType currentNetworkType = CarrierType.UNKNOWN;
    public static int timingAdvance = -32768;
    public static long ipObtainingTime = -32768;
    /**
     * Both delays are in milliseconds. ipDelay runs from authentication (or from association) to
     * IP acquisition. connectionDelay runs from IP acquisition to the completed or connected
     * event.
     */
    public static long ipDelay = -32768;
    public static long connectionDelay = -32768;
    public static long connectingTime = -32768;
    /**
     * Compared with the snapshot's ip in the Wi-Fi branch of handleNetworkState. The mobile and
     * default branches set it to an empty string.
     */
    public static String lastNetworkName = "-16384";
    /**
     * This class only reads it and passes it unchanged to
     * ConnectionInfo.createConnectionDetailsReporter.
     */
    public static boolean notifyOnChange = false;
    /**
     * The last reported cell values, written here by setNetworkParams and resetNetworkParams. The
     * mobile branch of handleNetworkState compares each new snapshot against them.
     */
    public static int networkType = -32768;
    public static int cellId = -32768;
    public static long bandwidth = -32768;
    public static int lac = -32768;
    public static int rssi = -32768;
    public static int rsrp = -32768;
    public static int rsrq = -32768;
    public static int snr = -32768;
    public static int cqi = -32768;
    /**
     * startTime of the last snapshot that was broadcast, also handed to the details reporter.
     */
    public static long lastEventTime = -32768;
    /**
     * Set only by handleMobileState on an accepted CONNECTED state. Until it is set, the
     * connectivity-change path returns early for Wi-Fi snapshots.
     */
    public static boolean connected = false;
    /**
     * Set on a CONNECTING state. While it is true, SupplicantState.COMPLETED does not report a
     * snapshot itself and leaves that to the CONNECTED handling.
     */
    public static boolean connecting = false;
    /**
     * Lets a CONNECTED state be accepted even when no CONNECTING state was seen.
     */
    public static boolean supplicantCompleted = false;
    /**
     * Keeps ipObtainingTime at the first OBTAINING_IPADDR event until the timers reset.
     */
    public static boolean ipAddressObtained = false;
    /**
     * Only handleNetworkState holds this lock. The timer fields are changed outside it.
     */
    public static final Object lock = new Object();
    /**
     * Any exception thrown while handling an intent is caught and logged, so onReceive always
     * returns normally.
     */
    public static BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // One timestamp per intent, so every delay computed from this event uses the same
                // instant.
                long eventTime = System.currentTimeMillis();
                // A null action makes the string switch throw NullPointerException, which the
                // catch below logs.
                switch (action) {
                    case "android.net.conn.CONNECTIVITY_CHANGE": {
                        NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                        if (ni == null) {
                            return;
                        }
                        // The snapshot type comes from ConnectionInfo.getConnectionType, not from
                        // ni. ni only decides the Wi-Fi test and the CONNECTED check below.
                        CarrierType connType = ConnectionInfo.getConnectionType(context);
                        TestResult state = ConnectivityReceiver.createStateSnapshot(context, eventTime, connType);
                        // Delays are attached only when both the snapshot and ni are Wi-Fi. Such
                        // events are dropped until handleMobileState marks the link connected.
                        if (FeatureFlags.isWifiType(state.status) && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (!ConnectivityReceiver.connected) {
                                return;
                            }
                            // Fills connectionDelay only if the other paths left it at -32768 or
                            // 0. Example: ipObtainingTime 1000 and an event at 1450 give 450.
                            if (ConnectivityReceiver.connectionDelay == -32768 || ConnectivityReceiver.connectionDelay == 0) {
                                if (ConnectivityReceiver.ipObtainingTime != -32768) {
                                    ConnectivityReceiver.connectionDelay = eventTime - ConnectivityReceiver.ipObtainingTime;
                                } else {
                                    ConnectivityReceiver.connectionDelay = -32768;
                                }
                            }
                            // An unknown prior type or SdkUtils.reportWifiDelays being false overrides both delays
                            // with -16384, even one just computed.
                            if (ConnectivityReceiver.currentNetworkType == CarrierType.UNKNOWN || !SdkUtils.reportWifiDelays) {
                                ConnectivityReceiver.connectionDelay = -16384;
                                ConnectivityReceiver.ipDelay = -16384;
                            }
                            // The delays travel in bytesUp and bytesDown, which broadcastState
                            // sends. Resetting the timers also clears connected, so a second
                            // change for the same link returns early above.
                            state.bytesUp = ConnectivityReceiver.ipDelay;
                            state.bytesDown = ConnectivityReceiver.connectionDelay;
                            ConnectivityReceiver.resetTimers();
                        }
                        // A state other than CONNECTED is passed on only when the snapshot type is
                        // NONE, NO_SERVICE or one of the call-service-only types. Other
                        // non-connected events are dropped here.
                        if (ni.getState() != NetworkInfo.State.CONNECTED) {
                            CarrierType carrierType = state.status;
                            if (carrierType != CarrierType.CALL_SERVICE_ONLY && carrierType != CarrierType.NONE && carrierType != CarrierType.CALL_SERVICE_ONLY_ROAMING && carrierType != CarrierType.NO_SERVICE) {
                                return;
                            }
                        }
                        ConnectivityReceiver.handleNetworkState(context, state);
                        break;
                    }
                    case "android.net.wifi.supplicant.STATE_CHANGE": {
                        SupplicantState newState = (SupplicantState) intent.getParcelableExtra("newState");
                        NetworkInfo.DetailedState detailState = WifiInfo.getDetailedStateOf(newState);
                        ConnectivityReceiver.handleWifiState(context, detailState, newState, eventTime);
                        break;
                    }
                    case "android.net.wifi.STATE_CHANGE": {
                        NetworkInfo info = (NetworkInfo) intent.getParcelableExtra("networkInfo");
                        if (info == null) {
                            return;
                        }
                        // Wi-Fi STATE_CHANGE goes to handleMobileState, which tracks connecting
                        // and connected for the Wi-Fi link.
                        ConnectivityReceiver.handleMobileState(context, info.getState(), eventTime);
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                ReportLogger.log(LogLevel.ERROR.severity, "TUConnectivityReceiver", "Error in conn receiver: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Stores each argument in the static field of the same name. This replaces the set that
     * handleNetworkState compares against next time.
     */
    public static void setNetworkParams(int networkType, long bandwidth, int cellId, int lac, int rssi, int rsrp, int rsrq, int snr, int cqi, int timingAdvance) {
        ConnectivityReceiver.networkType = networkType;
        ConnectivityReceiver.bandwidth = bandwidth;
        ConnectivityReceiver.cellId = cellId;
        ConnectivityReceiver.lac = lac;
        ConnectivityReceiver.cqi = cqi;
        ConnectivityReceiver.rssi = rssi;
        ConnectivityReceiver.rsrp = rsrp;
        ConnectivityReceiver.rsrq = rsrq;
        ConnectivityReceiver.snr = snr;
        ConnectivityReceiver.timingAdvance = timingAdvance;
    }

    /**
     * Decides whether a snapshot is a change to report. If it is, the method updates the
     * remembered type, name or cell values and broadcasts the snapshot. On the first call with a
     * known type, that type is adopted, but previous stays UNKNOWN, so the matching branch sees a
     * change and broadcasts.
     */
    public static void handleNetworkState(Context context, TestResult state) {
        synchronized (lock) {
            try {
                CarrierType type = state.status;
                // the comparisons below use the type seen before this call
                CarrierType previous = currentNetworkType;
                if (previous == CarrierType.UNKNOWN) {
                    currentNetworkType = type;
                    if (currentNetworkType == CarrierType.UNKNOWN) {
                        return;
                    }
                }
                switch (type) {
                    case WIFI:
                    case WIFI_ROAMING:
                        String name = state.ip;
                        // A Wi-Fi snapshot counts as new when the type differs or the network name
                        // in state.ip differs. The same network under the same type is not
                        // broadcast again. The cell values are reset to -32768.
                        if (previous != type || lastNetworkName == null || !lastNetworkName.equals(name)) {
                            currentNetworkType = type;
                            lastNetworkName = name;
                            resetNetworkParams();
                            broadcastState(context, state);
                            lastEventTime = state.startTime;
                            // The Wi-Fi branch passes true here, where the mobile branch passes
                            // false.
                            ConnectionInfo.createConnectionDetailsReporter(context, state, true, notifyOnChange, lastEventTime);
                            break;
                        }
                        break;
                    // Reached only when a known type was seen before, since UNKNOWN after UNKNOWN
                    // returned above. This branch broadcasts every time and stores the snapshot's
                    // values as the cell parameters.
                    case UNKNOWN:
                        currentNetworkType = type;
                        lastNetworkName = state.ip;
                        long bytes = state.endTime;
                        setNetworkParams(state.connectionType, bytes, state.port, state.errorCode, state.downloadKbps, state.rtt, state.packetLoss, state.latencyMs, state.uploadKbps, state.wifiResult);
                        broadcastState(context, state);
                        lastEventTime = state.startTime;
                        break;
                    case MOBILE:
                    case MOBILE_ROAMING:
                    case NO_SERVICE:
                    case CALL_SERVICE_ONLY:
                    case CALL_SERVICE_ONLY_ROAMING:
                        // The snapshot's fields are read into locals and passed by position to
                        // setNetworkParams below.
                        int newNetworkType = state.connectionType;
                        long newBytes = state.endTime;
                        int newLac = state.port;
                        int newCellId = state.errorCode;
                        int newSnr = state.downloadKbps;
                        int newCqi = state.rtt;
                        int newRssi = state.packetLoss;
                        int newRsrp = state.latencyMs;
                        int newRsrq = state.uploadKbps;
                        int newTimingAdvance = state.wifiResult;
                        // A change in the type or in any of the ten stored values counts. An
                        // identical snapshot is dropped without a broadcast.
                        if (previous != type || bandwidth != newBytes || networkType != newNetworkType || cellId != newLac || lac != newCellId || snr != newRsrp || cqi != newRsrq || rssi != newSnr || rsrp != newCqi || rsrq != newRssi || timingAdvance != newTimingAdvance) {
                            currentNetworkType = type;
                            setNetworkParams(newNetworkType, newBytes, newLac, newCellId, newSnr, newCqi, newRssi, newRsrp, newRsrq, newTimingAdvance);
                            lastNetworkName = "";
                            broadcastState(context, state);
                            lastEventTime = state.startTime;
                            // The broadcast above happens for every change. The details reporter
                            // runs only when FeatureFlags.isMobileType accepts the type.
                            if (FeatureFlags.isMobileType(type)) {
                                ConnectionInfo.createConnectionDetailsReporter(context, state, false, notifyOnChange, lastEventTime);
                                break;
                            }
                        }
                        break;
                    // Types with no case above, such as NONE or ETHERNET, are broadcast only when
                    // the type changes. A repeat returns with nothing done.
                    default:
                        if (previous != type) {
                            currentNetworkType = type;
                            lastNetworkName = "";
                            broadcastState(context, state);
                            lastEventTime = state.startTime;
                            break;
                        } else {
                            return;
                        }
                }
            } catch (Exception e) {
                ReportLogger.log(LogLevel.ERROR.severity, "TUConnectivityReceiver", "Error in conn receiver: check conn state: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Follows the supplicant through one connection attempt and records when association,
     * authentication and IP acquisition began. On COMPLETED it may compute connectionDelay and
     * report a Wi-Fi snapshot.
     */
    public static void handleWifiState(Context context, NetworkInfo.DetailedState detailState, SupplicantState state, long eventTime) {
        // A new association attempt or a disconnect discards any times left from the previous
        // attempt.
        if (detailState == NetworkInfo.DetailedState.CONNECTING && state == SupplicantState.ASSOCIATING) {
            resetTimers();
        }
        if (detailState == NetworkInfo.DetailedState.DISCONNECTED && state == SupplicantState.DISCONNECTED) {
            resetTimers();
        }
        // ASSOCIATED starts the timing. connectingTime is the base for ipDelay when no
        // authentication step is seen.
        if (detailState == NetworkInfo.DetailedState.CONNECTING && state == SupplicantState.ASSOCIATED) {
            resetTimers();
            connectingTime = eventTime;
            authenticating = false;
            ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "CONNECTING: ".concat(String.valueOf(eventTime)), null);
        } else if (detailState == NetworkInfo.DetailedState.AUTHENTICATING) {
            if (!authenticating) {
                authenticatingTime = eventTime;
                authenticating = true;
                ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "AUTHENTICATING: ".concat(String.valueOf(eventTime)), null);
            }
        } else if (detailState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
            authenticating = false;
            if (!ipAddressObtained) {
                ipAddressObtained = true;
                ipObtainingTime = eventTime;
                ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "OBTAINING IP ADDRESS: ".concat(String.valueOf(eventTime)), null);
                // ipDelay is measured from authentication when it happened, otherwise from
                // association. Example: authenticatingTime 2000 and IP at 2300 give 300. With no
                // authentication and connectingTime 1800, the result is 500.
                if (authenticatingTime != -32768) {
                    ipDelay = ipObtainingTime - authenticatingTime;
                } else if (connectingTime != -32768) {
                    ipDelay = ipObtainingTime - connectingTime;
                } else {
                    ipDelay = -32768;
                }
            }
        }
        // When no CONNECTING state has been seen, COMPLETED computes connectionDelay and reports
        // the snapshot itself. When connecting is set, the report is left to handleMobileState.
        if (state == SupplicantState.COMPLETED) {
            ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "SupplicantState.COMPLETED: ".concat(String.valueOf(eventTime)), null);
            supplicantCompleted = true;
            if (!connecting) {
                // connectionDelay runs from IP acquisition to this event: 1000 to 1600 gives 600.
                if (currentNetworkType == CarrierType.UNKNOWN) {
                    connectionDelay = -16384;
                    ipDelay = -16384;
                } else if (ipObtainingTime != -32768) {
                    connectionDelay = eventTime - ipObtainingTime;
                } else {
                    connectionDelay = -32768;
                }
                CarrierType type = ConnectionInfo.getConnectionType(context);
                // When the current connection is not a Wi-Fi type, nothing is reported and the
                // timers are kept.
                if (!FeatureFlags.isWifiType(type)) {
                    return;
                }
                TestResult st = createStateSnapshot(context, eventTime, ConnectionInfo.getConnectionType(context));
                boolean delaysEnabled = SdkUtils.reportWifiDelays;
                // With SdkUtils.reportWifiDelays false both delays are sent as -16384.
                st.bytesUp = delaysEnabled ? ipDelay : -16384;
                st.bytesDown = delaysEnabled ? connectionDelay : -16384;
                // The timers are cleared before handleNetworkState runs. The snapshot already
                // holds both delays, and the next attempt starts from -32768 values.
                resetTimers();
                handleNetworkState(context, st);
            }
        }
    }

    /**
     * Tracks the Wi-Fi link's NetworkInfo state. A disconnect clears connected and connecting, and
     * CONNECTING sets connecting. CONNECTED, when it follows CONNECTING or a completed supplicant,
     * marks the link connected and reports a Wi-Fi snapshot with both delays, in the same way as
     * the COMPLETED handling in handleWifiState.
     */
    public static void handleMobileState(Context context, NetworkInfo.State state, long eventTime) {
        if (state == NetworkInfo.State.DISCONNECTING || state == NetworkInfo.State.DISCONNECTED) {
            ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "NetworkInfo.State.CONNECTING: ", null);
            connected = false;
            connecting = false;
            // After a disconnect connectionDelay holds -16384 until resetTimers puts it back to
            // -32768.
            connectionDelay = -16384;
        }
        if (state == NetworkInfo.State.CONNECTING) {
            ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "NetworkInfo.State.CONNECTING: ", null);
            connecting = true;
        }
        if (state != NetworkInfo.State.CONNECTED) {
            return;
        }
        ReportLogger.log(LogLevel.DEBUG.priority, "TUConnectivityReceiver", "NetworkInfo.State.CONNECTED: ", null);
        // A CONNECTED state is not timed when neither CONNECTING nor supplicant COMPLETED was
        // seen. The flags are cleared and nothing is reported.
        if (!connecting && !supplicantCompleted) {
            connected = false;
            connecting = false;
            return;
        }
        // connected stays true only if the Wi-Fi check below returns early. Reporting clears it
        // again through resetTimers.
        connected = true;
        if (currentNetworkType == CarrierType.UNKNOWN) {
            connectionDelay = -16384;
            ipDelay = -16384;
        } else if (ipObtainingTime != -32768) {
            // Example: ipObtainingTime 5000 and CONNECTED at 5200 give connectionDelay 200.
            connectionDelay = eventTime - ipObtainingTime;
        } else {
            connectionDelay = -32768;
        }
        CarrierType type = ConnectionInfo.getConnectionType(context);
        if (!FeatureFlags.isWifiType(type)) {
            return;
        }
        TestResult st = createStateSnapshot(context, eventTime, type);
        boolean delaysEnabled = SdkUtils.reportWifiDelays;
        st.bytesUp = delaysEnabled ? ipDelay : -16384;
        st.bytesDown = delaysEnabled ? connectionDelay : -16384;
        resetTimers();
        handleNetworkState(context, st);
    }

    /**
     * Copies each snapshot field into an intent extra under a fixed tusdk_ key. It sends the
     * intent with action tusdk_7 through BroadcastManager, then queues a DbInsertTask for the same
     * snapshot on TaskScheduler.
     */
    public static void broadcastState(Context context, TestResult state) {
        BroadcastManager broadcastManager = BroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("tusdk_7");
        // The status is sent as its integer code rather than as the enum.
        intent.putExtra("tusdk_8", state.status.getCode());
        intent.putExtra("tusdk_16", state.bytesUp);
        intent.putExtra("tusdk_17", state.packetLoss);
        intent.putExtra("tusdk_20", state.ip);
        intent.putExtra("tusdk_23", state.endTime);
        intent.putExtra("tusdk_21", state.bytesDown);
        intent.putExtra("tusdk_22", state.port);
        intent.putExtra("tusdk_24", state.carrier);
        intent.putExtra("tusdk_25", state.network);
        intent.putExtra("tusdk_26", state.latencyMs);
        intent.putExtra("tusdk_27", state.errorCode);
        intent.putExtra("tusdk_32", state.host);
        intent.putExtra("tusdk_28", state.localIp);
        intent.putExtra("tusdk_29", state.connectionType);
        intent.putExtra("tusdk_30", state.signalLevel);
        intent.putExtra("tusdk_31", state.jitter);
        intent.putExtra("tusdk_9", state.startTime);
        intent.putExtra("tusdk_18", state.downloadKbps);
        intent.putExtra("tusdk_19", state.uploadKbps);
        intent.putExtra("tusdk_33", state.rtt);
        intent.putExtra("tusdk_34", state.dataResult);
        intent.putExtra("tusdk_35", state.deviceModel);
        intent.putExtra("tusdk_36", state.osVersion);
        intent.putExtra("tusdk_37", state.cellResult);
        intent.putExtra("tusdk_38", state.wifiResult);
        intent.putExtra("tusdk_51", state.cellIds);
        intent.putExtra("tusdk_52", state.neighbours);
        intent.putExtra("tusdk_50", state.signalResult);
        intent.putExtra("tusdk_53", state.extraInfo);
        intent.putExtra("tusdk_54", state.tag);
        intent.putExtra("tusdk_55", state.serverList);
        intent.putExtra("tusdk_56", state.throughputResult);
        intent.putExtra("tusdk_57", state.detailsJson);
        intent.putExtra("tusdk_58", state.latencyResult);
        intent.putExtra("tusdk_59", state.loadResult);
        intent.putExtra("tusdk_60", state.ttfbResult);
        intent.putExtra("tusdk_61", state.failureInfo);
        intent.putExtra("tusdk_62", state.errorType);
        broadcastManager.sendBroadcast(intent);
        // Each snapshot broadcast is also stored as a connection row.
        com.tutelatechnologies.sdk.framework.StorageState.insertPending = true;
        TaskScheduler.submit(new DbInsertTask(state));
    }

    /**
     * Builds a TestResult from connection info that depends on the status. Wi-Fi types get Wi-Fi
     * details, mobile and call-service-only types get cell details, and anything else, ETHERNET
     * included, gets basic info. The shared SIM state is refreshed first.
     */
    public static TestResult createStateSnapshot(Context context, long eventTime, CarrierType statusCode) {
        TelephonyManager tm = null;
        // If the telephony monitor throws SecurityCheckFailure, tm stays null and is still passed
        // to refresh.
        try {
            TelephonyMonitor monitor = TelephonyMonitor.getInstance();
            tm = monitor.getTelephonyManager();
        } catch (SecurityCheckFailure e) {
        }
        SimManager simManager = PrefsStore.getSharedState(context);
        simManager.refresh(tm);
        if (FeatureFlags.isWifiType(statusCode)) {
            // A status accepted by FeatureFlags.isWifiType but not confirmed by isOnWifi is built with UNKNOWN
            // instead.
            WifiConnectionInfo details = ConnectionInfo.isOnWifi(context, false) ? new WifiConnectionInfo(context, eventTime, statusCode) : new WifiConnectionInfo(context, eventTime, CarrierType.UNKNOWN);
            return new TestResult(details);
        } else if (statusCode == CarrierType.MOBILE || statusCode == CarrierType.CALL_SERVICE_ONLY || statusCode == CarrierType.MOBILE_ROAMING || statusCode == CarrierType.CALL_SERVICE_ONLY_ROAMING) {
            return new TestResult(new CellConnectionInfo(context, eventTime, statusCode));
        } else if (statusCode == CarrierType.ETHERNET) {
            return new TestResult(new BasicConnectionInfo(eventTime, statusCode, true));
        } else {
            return new TestResult(new BasicConnectionInfo(eventTime, statusCode, true));
        }
    }

    /**
     * Puts each cell value back to -32768. The Wi-Fi branch calls it, so the next mobile snapshot
     * is compared against these values.
     */
    public static void resetNetworkParams() {
        networkType = -32768;
        bandwidth = -32768;
        cellId = -32768;
        lac = -32768;
        cqi = -32768;
        rssi = -32768;
        rsrp = -32768;
        rsrq = -32768;
        snr = -32768;
        timingAdvance = -32768;
    }

    /**
     * Clears every timing value and flag of a connection attempt, including connected. It is
     * called at a new association, on a supplicant disconnect and after each delay report.
     */
    public static void resetTimers() {
        ipObtainingTime = -32768;
        ipDelay = -32768;
        connectionDelay = -32768;
        connectingTime = -32768;
        authenticatingTime = -32768;
        authenticating = false;
        connected = false;
        connecting = false;
        supplicantCompleted = false;
        ipAddressObtained = false;
    }

    /** The context that startWatching registered connectivityReceiver on. */
    private static Context watchedContext;

    /**
     * What the SDK start calls behind the key check: registers connectivityReceiver for the three
     * actions it handles and starts the telephony monitor's listening. A second call does nothing.
     */
    public static void startWatching(Context context) {
        if (active) return;
        active = true;
        // Kept so stopWatching unregisters from the same context the receiver was registered on.
        watchedContext = context;
        android.content.IntentFilter filter = new android.content.IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        context.registerReceiver(connectivityReceiver, filter);
        TelephonyMonitor.getInstance().startListening();
    }

    /** Undoes startWatching, when it ran: the SDK's stop. */
    public static void stopWatching() {
        if (!active) return;
        active = false;
        watchedContext.unregisterReceiver(connectivityReceiver);
        TelephonyMonitor.getInstance().stopListening();
    }
}
