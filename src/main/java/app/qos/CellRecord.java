/*
 * Holds one mutable set of radio cell measurements for a RadioType source. The constructor sets
 * every measurement to a fixed default: -16384, or -32768 for rsrp, "[]" for the list strings, and
 * the NOT_PERFORMED codes for CSG and access status. It also fixes the identifying fields, which
 * are final. Most setters range-check their input and store -32768 for anything outside the range.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.CsgStatus;
import com.tutelatechnologies.sdk.framework.ActivityState;

import java.util.Set;

public final class CellRecord {
    /**
     * Each measurement keeps its constructor default until it is assigned directly or through a
     * setter.
     */
    public int cellIdentity;
    public int lac;
    public int psc;
    public int pci;
    public int tac;
    public int earfcn;
    public int rsrp;
    public int rsrq;
    public int signalBars;
    public int rssi;
    public int rssnr;
    public int cqi;
    public int timingAdvance;
    public int ecio;
    public int arfcn;
    public int rscp;
    public int ecno;
    public int evdoDbm;
    public int evdoEcio;
    public int evdoSnr;
    public int cdmaDbm;
    public int cdmaEcio;
    public int baseStationId;
    public int systemId;
    public String cellIds;
    public String categories;
    public int signalStrength;
    public int cellId;
    public int csgStatus;
    public String operatorName;
    public int bandwidth;
    public int nrArfcn;
    public String neighbourList;
    public int accessStatus;
    /**
     * The final fields below are set only in the constructor.
     */
    public final RadioType source;
    public final long timestamp;
    public final int sampleCount;
    public final String networkId;
    public final String carrierId;
    public final int flags;
    // The values beyond the fields above. MetricsRowBuilder writes all but rsrqSs and ssSinr, which
    // getCellInfoList keeps with the rest; it never sets txPower, rxLevel or quality.
    public int mcc = -16384, mnc = -16384, earfcnA = -16384, bandA = -16384, bandB = -16384, bandC = -16384;
    public int bandD = -16384, pathLossA = -16384, pathLossB = -16384, plmnA = -16384, plmnB = -16384;
    public int rsrqSs = -16384, ssSinr = -16384, txPowerA = -16384, txPowerB = -16384, rxLevelA = -16384;
    public int rxLevelB = -16384, qualityA = -16384, qualityB = -16384;

    public CellRecord(RadioType source, long timestamp, int sampleCount,
                      String networkId, String carrierId, int flags) {
        this.cellIdentity = -16384;
        this.lac = -16384;
        this.psc = -16384;
        this.pci = -16384;
        this.tac = -16384;
        this.earfcn = -16384;
        this.rsrp = -32768;
        this.rsrq = -16384;
        this.signalBars = -16384;
        this.rssi = -16384;
        this.rssnr = -16384;
        this.cqi = -16384;
        this.timingAdvance = -16384;
        this.ecio = -16384;
        this.arfcn = -16384;
        this.rscp = -16384;
        this.ecno = -16384;
        this.evdoDbm = -16384;
        this.evdoEcio = -16384;
        this.evdoSnr = -16384;
        this.cdmaDbm = -16384;
        this.cdmaEcio = -16384;
        this.baseStationId = -16384;
        this.systemId = -16384;
        this.cellIds = "[]";
        this.categories = "[]";
        this.signalStrength = -16384;
        this.cellId = -16384;
        this.csgStatus = CsgStatus.CSG_NOT_PERFORMED.getCode();
        this.operatorName = "-16384";
        this.bandwidth = -16384;
        this.nrArfcn = -16384;
        this.neighbourList = "[]";
        this.accessStatus = ActivityState.NOT_PERFORMED.getCode();
        this.source = source;
        // timestamp and sampleCount pass through CellMetrics' checks with the source; network and
        // carrier ids fall back to "-32768" when their checks fail.
        this.timestamp = CellMetrics.clampLong(timestamp, source);
        this.sampleCount = CellMetrics.clampInt(sampleCount, source);
        this.networkId = CellMetrics.isValidCode(networkId) ? networkId : "-32768";
        this.carrierId = CellMetrics.isUsableCode(carrierId) ? carrierId : "-32768";
        this.flags = flags;
    }

    /**
     * Replaces the CSG_NOT_PERFORMED default with the restricted or not-restricted code.
     */
    public void setCsgRestricted(boolean csgRestricted) {
        this.csgStatus = (csgRestricted ? CsgStatus.CSG_RESTRICTED :
                CsgStatus.CSG_NOT_RESTRICTED).getCode();
    }

    /**
     * Null or empty input stores "-32768", not the "-16384" default, so an empty name stays
     * distinct from one never set.
     */
    public void setOperatorName(String operatorName) {
        if(operatorName == null || operatorName.length() == 0) {
            this.operatorName = "-32768";
        }
        else {
            this.operatorName = operatorName;
        }
    }

    /**
     * Stores the set as text through FeatureFlags.listToString, replacing the "[]" default.
     */
    public void setCategories(Set<String> categories) {
        this.categories = FeatureFlags.listToString(categories);
    }

    /**
     * Rejects only Integer.MAX_VALUE; zero and negative values are kept.
     */
    public void setLac(int value) {
        this.lac = value == Integer.MAX_VALUE
                ? -32768 : value;
    }

    /**
     * Accepts -160 to -1 inclusive; e.g. -95 is kept, while -200 and 0 become -32768.
     */
    public void setRsrp(int value) {
        this.rsrp = value >= -160 && value <= -1 ? value
                : -32768;
    }

    /**
     * Accepts 0 to 1282 inclusive; 1283 or -1 become -32768.
     */
    public void setArfcn(int value) {
        this.arfcn = value >= 0 && value <= 1282 ? value
                : -32768;
    }

    /**
     * Accepts 0 to 99 inclusive, so a negative reading is rejected.
     */
    public void setRsrq(int value) {
        this.rsrq = value >= 0 && value <= 99 ? value
                : -32768;
    }

    /**
     * Accepts 0 to 4 inclusive.
     */
    public void setSignalBars(int value) {
        this.signalBars = value < 0 || value > 4
                ? -32768 : value;
    }

    /**
     * Accepts -120 to -24 inclusive; e.g. -121 becomes -32768.
     */
    public void setSignalStrength(int value) {
        this.signalStrength = value >= -120 && value <= -24 ? value
                : -32768;
    }

    /**
     * Accepts 0 to 134217727; e.g. 134217728 becomes -32768.
     */
    public void setCellId(int value) {
        this.cellId = value >= 0 && value <= 134217727 ? value
                : -32768;
    }
}
