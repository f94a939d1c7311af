/*
 * A plain mutable holder with no logic: callers set the public fields and the row mappers read
 * them back.
 */
package app.qos;

/**
 * One QoS test's results, as the VTable (VTableValues) and VTableABR (TvaRecordMapper) rows store
 * them. Fields left unset are stored as their defaults; wrapper-typed ones as NULL.
 */
public class TestReport {
    // VTableABR
    public int valid;
    /**
     * Of the VTableABR fields, hrtMin, packetLostNum1, receivedPacketNum1, packetLostNum2,
     * connectionLostNum0 and jitterAvg0 are wrapper types, so leaving one unset stores NULL rather
     * than 0.
     */
    public int pingMin;
    public long pingAvg;
    public long pingMax;
    public Integer hrtMin;
    public int hrtAvg;
    public double hrtMax;
    public long throughputInRx;
    public int throughputInTx;
    public int throughputOutRx;
    public int throughputOutTx;
    public long packetLostNum0;
    public int receivedPacketNum0;
    public Long packetLostNum1;
    public Integer receivedPacketNum1;
    public Long packetLostNum2;
    public int receivedPacketNum2;
    public int quality;
    public int packetNoConn0;
    public Integer connectionLostNum0;
    public int packetNotConn1;
    public int connectionLostNum1;
    public long packetNotConn2;
    public long connectionLostNum2;
    public long sumJitter0;
    public long sumJitter1;
    public long sumJitter2;
    public Double jitterAvg0;

    // VTable (beside pingMin and pingMax)
    public int sampleCount;
    /**
     * In the VTable group, rateSamples, osVersion, carrierName, appVersion and summary start as
     * null; the numeric fields start at 0.
     */
    public double rateMin;
    public double rateMax;
    public String rateSamples;
    public long startStamp;
    public int errorCount;
    public int retryCount;
    public int serverCode;
    public int status;
    public long stopStamp;
    public int networkType;
    public String osVersion;
    public double score;
    public String carrierName;
    public String appVersion;
    public String summary;
    public int errorType;
    public long uploadStamp;
    public long dnsTime;
    public long connectStamp;
    public long tlsTime;
    public long firstByteStamp;
    public long bytesTotal;
    public long timeTotal;
}
