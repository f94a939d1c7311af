/*
 * Builds a snapshot of the current cellular connection for one timestamp and carrier type. The
 * constructor obtains the TelephonyManager and picks the SIM and network type code for the
 * device's path. It then hands these to ConnectionInfo helpers, which gather cell details into a
 * CellMetrics object whose values are copied into the public fields. A field that is never reached
 * keeps its default: this happens when the manager is unavailable, the security check fails, or a
 * helper throws.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import com.tutelatechnologies.sdk.framework.ActivityState;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.MobileDataStatus;
import com.tutelatechnologies.sdk.framework.NetworkPreferenceState;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.PerformanceState;
import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.SimInfo;

public class CellConnectionInfo extends ConnectionInfo2 {
    /**
     * The defaults (-16384, UNKNOWN, the NOT_PERFORMED codes and "[]") remain for whatever the
     * constructor does not overwrite.
     */
    public long cellId = -16384;
    public int cellIdentityExtra = -16384;
    public int lac = -16384;
    public String networkTechnology = "-16384";
    public String operatorName = "-16384";
    public String operatorCode = "-16384";
    public int signalStrengthDbm = -16384;
    public int connectionType = NetworkType.UNKNOWN.getCode();
    public int mcc = -16384;
    public int mnc = -16384;
    public int cellBandwidth = -16384;
    public int pciCode = -16384;
    public RadioType ratType = RadioType.UNKNOWN;
    public String cellType = "-16384";
    public String cellSubType = "-16384";
    public String cellsJson = "[]";
    public String neighbourCellsJson = "[]";
    public String simInfo = "[]";
    public int dataCallStatus = ActivityState.NOT_PERFORMED.getCode();
    public int voiceCallStatus = PerformanceState.NOT_PERFORMED.getCode();
    public int smsStatus = NetworkPreferenceState.NOT_PERFORMED.getCode();
    public int roamingStatus = MobileDataStatus.NOT_PERFORMED.getCode();
    public String cellInfoJson = "[]";

    @SuppressLint("MissingPermission")
    public CellConnectionInfo(Context context, long timestamp, CarrierType carrierType) {
        // The parent fields are set first, so they hold even when the constructor returns early
        // below.
        super(timestamp, carrierType, false);
        TelephonyManager telephonyManager;

        try {
            telephonyManager = TelephonyMonitor.getInstance().getTelephonyManager();
        }
        catch (SecurityCheckFailure popupRequired) {
            return;
        }
        if (telephonyManager == null) return;

        try {
            // When this is false, no cell list or neighbour cache is fetched, and createCellInfo
            // receives null for both along with the false flag.
            boolean shouldCollectCellMetrics = FeatureFlags.hasPermission(context, true);
            // Multi-SIM here counts phone slots through getSimCount, not the valid-SIM count that
            // PrefsStore.isMultiSim uses.
            boolean multiSim = PrefsStore.getSimCount(context) > 1;
            // Only multi-slot devices below Android N (API 24) take the session-SIM path; all
            // others query the TelephonyManager directly with no SIM.
            boolean usesSessionSim = multiSim && Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

            SimInfo sim;
            int networkTypeCode;

            if (usesSessionSim) {
                sim = PrefsStore.getSessionConfig(context);
                networkTechnology = ConnectionInfo.getOperatorName(context, telephonyManager, sim);
                // Without that service the object keeps its defaults from here on.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) return;

                networkTypeCode = 0;
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // Only a mobile active network supplies its subtype as the type code.
                if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkTypeCode = activeNetworkInfo.getSubtype();
                }

                // A zero code comes from a missing or non-mobile active network, or an unknown
                // subtype, and it falls back to the RAT lookup for the session SIM.
                if (networkTypeCode == 0) {
                    networkTypeCode = ConnectionInfo.getNetworkTypeForRat(telephonyManager, sim);
                }
            }
            else {
                sim = null;
                networkTypeCode = ConnectionInfo.getNetworkType(context, telephonyManager);
                networkTechnology = ConnectionInfo.getNetworkOperatorNameSafe(telephonyManager);
            }

            NetworkType networkType = NetworkType.fromCode(networkTypeCode);
            // Only the first two entries of the returned array are passed on to createCellInfo;
            // the session SIM is supplied only on multi-slot devices.
            String[] cellInfo = ConnectionInfo.resolveOperatorCodes(telephonyManager, shouldCollectCellMetrics, networkType, multiSim, multiSim ? PrefsStore.getSessionConfig(context) : null);
            List<CellInfo> allCellInfo = shouldCollectCellMetrics ? ConnectionInfo.getAllCellInfoSafe(context, telephonyManager) : null;
            ServiceStateCache neighbourCache = shouldCollectCellMetrics ? ConnectionInfo.createCellCache(context) : null;

            // Single-slot devices pass slot index 0 and a SIM count of 1; multi-slot devices pass
            // the session SIM's slot and the phone slot count.
            CellMetrics metrics = ConnectionInfo.createCellInfo(allCellInfo,
                                                    telephonyManager, neighbourCache, shouldCollectCellMetrics,
                                                    cellInfo[0], cellInfo[1], NetworkType.fromCode(networkTypeCode),
                                                    multiSim ? PrefsStore.getSessionConfig(context).slotIndex : 0, multiSim ? PrefsStore.getSimCount(context) : 1);

            // Each field takes the metrics value on its own line; the pairing is set here line by
            // line rather than by matching names, so check both classes before changing any of
            // these assignments.
            cellId = metrics.timestamp;
            lac = metrics.signalLevel;
            signalStrengthDbm = metrics.cellId;
            pciCode = metrics.lac;
            cellIdentityExtra = metrics.psc;
            cellBandwidth = metrics.bandwidth;
            mcc = metrics.pci;
            mnc = metrics.earfcn;
            operatorName = metrics.network;
            operatorCode = metrics.provider;
            ratType = metrics.radioType;
            cellType = metrics.operator;
            cellSubType = metrics.operatorCode;
            cellsJson = metrics.cellTypes;
            neighbourCellsJson = metrics.cellList;
            simInfo = ConnectionInfo.getEquivalentHomePlmns(context);
            // Combines the RAT taken from the metrics with the original network type code through
            // adjustTechnology.
            connectionType = ConnectionInfo.adjustTechnology(ratType, NetworkType.fromCode(networkTypeCode).getCode());

            int nonRoamedStatus = ConnectionInfo.getMobileDataAllowed(context, telephonyManager);
            roamingStatus = nonRoamedStatus;

            // Reasons are looked up only when mobile data is reported not allowed; otherwise
            // cellInfoJson stays "[]".
            if (nonRoamedStatus == MobileDataStatus.NOT_ALLOWED.getCode()) {
                cellInfoJson = ConnectionInfo.getMobileDataDisabledReasons(context, telephonyManager);
            }

            dataCallStatus = metrics.cellState;
            smsStatus = ConnectionInfo.getPreferredNetworkType(context);
            voiceCallStatus = metrics.performanceState;
        }
        catch (Exception unexpectedException) {
            // Fields assigned before the exception keep their new values, so a failure can leave
            // the object partly filled.
            ReportLogger.log(LogLevel.WARNING.priority, "TUConnection_Cell_Info", "Could not retrieve cell info when creating TUCell_Connection_Info object", unexpectedException);
        }
    }
}
