/*
 * Holds one set of network measurements as public fields that callers read and write directly. The
 * no-argument constructor keeps every class default. The four-argument one sets the signal levels
 * and device id, and moves the measurement fields to -32768.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.ResolverError;

/**
 * Defaults are -16384, with status and result at ResolverError.NOT_PERFORMED.getCode().
 */
public class NetworkMetrics {
    public String deviceId = "-16384";
    public double downloadSpeed = -16384;
    public int cqiLevel = -16384;
    public int rsrqLevel = -16384;
    public int rsrpLevel = -16384;
    public int snrLevel = -16384;
    public int rssiLevel = -16384;
    public int testStatus = ResolverError.NOT_PERFORMED.getCode();
    public String operatorName = "-16384";
    public String networkName = "-16384";
    public int resultCode = ResolverError.NOT_PERFORMED.getCode();
    public int pingCount = -16384;
    public double packetLoss = -16384;
    public int packetsSent = -16384;
    public int packetsReceived = -16384;
    public int minRtt = -16384;
    public int maxRtt = -16384;
    public double jitter = -16384;
    public String ipAddress = "-16384";
    public int sampleCount = -16384;
    public double uploadSpeed = -16384;
    public double latency = -16384;
    public double signalQuality = -16384;

    public NetworkMetrics() {
    }

    /**
     * Takes rssi, cqi, rsrq and deviceId from the arguments. Speeds, latency, jitter, packet loss,
     * signal quality, rsrp, snr and networkName are set to -32768, and every other field keeps its
     * class default.
     */
    public NetworkMetrics(int rssi, int cqi, int rsrq, String deviceId) {
        this.rssiLevel = rssi;
        this.cqiLevel = cqi;
        this.rsrqLevel = rsrq;
        this.deviceId = deviceId;
        this.downloadSpeed = -32768;
        this.uploadSpeed = -32768;
        this.latency = -32768;
        this.jitter = -32768;
        this.packetLoss = -32768;
        this.signalQuality = -32768;
        this.rsrpLevel = -32768;
        this.snrLevel = -32768;
        this.networkName = "-32768";
    }
}
