/*
 * Holds one cellular radio measurement in public fields, which start as DEFAULT_VALUE (or its
 * text) to mark them unset. The range-checked setters store ERROR_VALUE instead of a value outside
 * their bounds, so readers can tell a never-set field from a rejected one.
 */
package app.qos;

public class SignalSample {

    private static final int ERROR_VALUE = -32768;
    private static final int DEFAULT_VALUE = -16384;

    public String networkType;
    public String neighbors;
    public int ci;
    public int pci;
    public int earfcn;
    public int bandwidth;
    public int rssiDbm;
    public int rsrqDb;
    public int tac;
    public int snr;
    public int eci;
    public int cellId;
    public int lac;
    public int mcc;
    public int mnc;
    public int bsic;
    public int signalQuality;
    public int psc;
    public int signalStrengthDbm;
    public int rscpDbm;
    public int ecNo;
    public int arfcn;
    public int timingAdvance;
    public int ssRsrp;
    public int ssSinr;

    public SignalSample() {
        cellId = DEFAULT_VALUE;
        lac = DEFAULT_VALUE;
        mcc = DEFAULT_VALUE;
        mnc = DEFAULT_VALUE;
        pci = DEFAULT_VALUE;
        earfcn = DEFAULT_VALUE;
        bandwidth = DEFAULT_VALUE;
        tac = DEFAULT_VALUE;
        eci = DEFAULT_VALUE;
        psc = DEFAULT_VALUE;
        arfcn = DEFAULT_VALUE;
        bsic = DEFAULT_VALUE;
        ci = DEFAULT_VALUE;
        signalStrengthDbm = DEFAULT_VALUE;
        rscpDbm = DEFAULT_VALUE;
        signalQuality = DEFAULT_VALUE;
        ecNo = DEFAULT_VALUE;
        rsrqDb = DEFAULT_VALUE;
        snr = DEFAULT_VALUE;
        timingAdvance = DEFAULT_VALUE;
        // Text form of DEFAULT_VALUE, matching the unset marker used by the int fields.
        networkType = "-16384";
        rssiDbm = DEFAULT_VALUE;
        ssRsrp = DEFAULT_VALUE;
        ssSinr = DEFAULT_VALUE;
        // An empty bracket pair stands for no neighbour cells.
        neighbors = "[]";
    }

    /**
     * Inclusive bounds; setSignalStrengthDbm uses this check, while setRssiDbm applies its own
     * -120 to -24 range.
     */
    public static boolean isValidRssi(int rssiDbm) {
        return (rssiDbm >= -140 && rssiDbm <= -44);
    }

    public static boolean isValidSnr(int snr) {
        return (snr >= -20 && snr <= -3);
    }

    /**
     * Accepts 0 through 15 inclusive.
     */
    public static boolean isValidLevel(int level) {
        return (level >= 0 && level <= 15);
    }

    public void setSignalStrengthDbm(int signalStrengthDbm) {
        // For example -150 is outside -140..-44 and is stored as ERROR_VALUE, while -90 is kept.
        this.signalStrengthDbm = isValidRssi(signalStrengthDbm) ? signalStrengthDbm : ERROR_VALUE;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = (signalQuality >= -23 && signalQuality <= 23) ? signalQuality : ERROR_VALUE;
    }

    public void setRsrqDb(int rsrqDb) {
        this.rsrqDb = (rsrqDb >= -43 && rsrqDb <= 20) ? rsrqDb : ERROR_VALUE;
    }

    public void setSnr(int snr) {
        this.snr = (snr >= -23 && snr <= 40) ? snr : ERROR_VALUE;
    }

    public void setTimingAdvance(int timingAdvance) {
        // Only values from -24 to 1 are kept; any other input becomes ERROR_VALUE.
        this.timingAdvance = (timingAdvance >= -24 && timingAdvance <= 1) ? timingAdvance : ERROR_VALUE;
    }

    public void setRssiDbm(int rssiDbm) {
        this.rssiDbm = (rssiDbm >= -120 && rssiDbm <= -24) ? rssiDbm : ERROR_VALUE;
    }
}
