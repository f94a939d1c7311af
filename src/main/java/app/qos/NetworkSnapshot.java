/*
 * Mutable record of one network measurement: radio identifiers, signal metrics, rates, RTT and
 * loss figures, carrier and device fields, plus nested location, playback, signal and connection
 * objects. The constructor records the start on the elapsed-realtime clock and fixes the enabled
 * flag. It pre-fills timing, rate, RTT and loss fields with -32768, the since-times with -16384,
 * and several identity strings with encoded defaults. Fields it doesn't touch keep Java defaults
 * (0, false, null) until callers assign them. setLabel checks the live configuration on every
 * call, and sanitizeValue folds negative readings onto -32768.
 */
package app.qos;

import android.os.SystemClock;
import android.telephony.ServiceState;

import com.tutelatechnologies.sdk.framework.DataStateStatus;
import com.tutelatechnologies.sdk.framework.DeviceIdStatus;
import com.tutelatechnologies.sdk.framework.SignalDetails;
import com.tutelatechnologies.sdk.framework.CallStateStatus;
import com.tutelatechnologies.sdk.framework.SimStateStatus;
import com.tutelatechnologies.sdk.framework.Defaults;
import com.tutelatechnologies.sdk.framework.ConfigHolder;

import java.util.List;

public class NetworkSnapshot {

    /**
     * Set to 1 or 0 from the constructor argument; being final, it never changes afterwards.
     */
    public final int enabledFlag;

    public int bandCode;
    public int frequency;
    public int pingInterval;

    public long idleTime;
    public long txRate;
    public long rxRate;

    public long peakRate;
    public long lastSeen;
    public long firstSeen;
    public long uptime;
    public long duration;
    public long timestamp;
    public long rxBytes;
    public long txBytes;

    public int voiceState;
    public int dataState;

    public int ulBandwidth;
    public int dlBandwidth;
    public long startElapsed;
    public long endTime;
    public long startTime;
    public int disabledSignalMask;

    public int nrState;
    public int psc;
    public int dataStatus;
    public int dataStatusCode;
    public String imsi;
    public int simState;
    public String deviceId;

    public long lacSince;
    public long cidSince;
    public long tacSince;

    public NetworkMetrics locationInfo;
    public String userAgent;

    public PlaybackMetrics radioInfo;
    public boolean isRoaming = false;
    public boolean isVoLte = false;
    public int signalQuality;

    public String neighbourList;
    public List<CellRecord> neighbourCells;

    public long minRtt;
    public long maxRtt;
    public long avgRtt;
    public double packetLoss;

    public int jitter;
    public int throughput;

    public int phoneType;
    public int mcc;
    public String networkOperator;
    public int mnc;
    public String apn;

    public String carrierName;
    public String carrierCode;
    public String operatorCode;

    public double speedEstimate;
    public double averageSignal;

    public int callStatus;
    public int lac;
    public int cellId;
    public int signalLevel;

    public int rsrp;
    public int rsrq;
    public int ta;
    public int cqi;
    public int sinr;
    public ServiceState serviceStateRaw;
    public int rssi;
    public SignalDetails signalInfo;
    public SignalSample carrierInfo;
    public ConnectionDetails connectionDetails;
    public String label;
    public long avgBytes;

    public NetworkSnapshot(boolean enabled) {
        // Built as "[speed,bearing]" from two static values read once at construction, so later
        // changes to them don't show up in this snapshot.
        userAgent = "[" +
                GoogleLocationService.speed +
                "," +
                GoogleLocationService.bearing +
                "]";

        // Counts from boot, including deep sleep, so intervals measured from startElapsed are not
        // affected by wall-clock changes.
        startElapsed = SystemClock.elapsedRealtime();
        firstSeen = -32768;
        lastSeen = -32768;
        pingInterval = -32768;
        packetLoss = -32768;
        minRtt = -32768;
        maxRtt = -32768;
        avgRtt = -32768;
        rxRate = -32768;
        txRate = -32768;
        peakRate = -32768;
        idleTime = -32768;
        speedEstimate = -32768;
        dataStatus = DataStateStatus.NOT_PERFORMED.getCode();

        long number = -16384;

        lacSince = number;
        cidSince = number;
        tacSince = number;
        callStatus = CallStateStatus.NOT_PERFORMED.getCode();
        String defaultString = "-16384";

        operatorCode = defaultString;
        neighbourList = "[]";

        // imsi, deviceId and networkOperator go through Defaults.encode with selectors 5 and 4.
        // deviceId encodes the NOT_PERFORMED status code as text rather than the "-16384" string.
        imsi = Defaults.encode(5, defaultString);
        simState = SimStateStatus.NOT_PERFORMED.getCode();
        deviceId = Defaults.encode(4, String.valueOf(DeviceIdStatus.NOT_PERFORMED.getCode()));
        networkOperator = Defaults.encode(4, defaultString);
        label = defaultString;
        this.enabledFlag = enabled ? 1 : 0;
    }

    /**
     * Sets the label only when the current network type is allowed by the configuration.
     *
     * @param label
     */
    public void setLabel(String label) {
        // isWifi decides which of the two configuration flags is read, so at most one of these
        // switches can become 1.
        var allowMobile = 0;
        var allowWifi = 0;
        // Any connection that is not Wi-Fi counts as mobile here, so labelsOnMobile governs every
        // non-Wi-Fi case.
        boolean isWifi = ConnectionInfo.isOnWifi(ConfigHolder.context,
                ConfigHolder.getConfig().ethernetAsWifi);
        if (isWifi && ConfigHolder.getConfig().labelsOnWifi)
            allowWifi = 1;
        if (!isWifi && ConfigHolder.getConfig().labelsOnMobile)
            allowMobile = 1;

        // Example: on mobile with labelsOnMobile false, both switches stay 0 and the earlier label
        // (initially "-16384") is kept silently.
        if (allowMobile != 0 || allowWifi != 0) {
            this.label = label;
        }
    }

    /**
     * Negative values other than -16384 collapse to -32768, while -16384 and every non-negative
     * value pass through unchanged. Example: -1 gives -32768, -16384 stays -16384, 0 stays 0.
     */
    public final long sanitizeValue(long value) {
        return (value < 0
                && value != -16384)
                ? -32768
                : value;
    }
}
