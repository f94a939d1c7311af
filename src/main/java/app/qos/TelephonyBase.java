/*
 * Adds a cached SignalStrength to PhoneStateMonitor and clears it on reset, after the parent's
 * reset has run.
 */
package app.qos;

import android.telephony.SignalStrength;

/**
 * Base of the monitors from API 24 on, which listen like PhoneStateMonitor. reset() also clears
 * the reading a monitor keeps.
 */
public abstract class TelephonyBase extends PhoneStateMonitor {
    public SignalStrength cachedReading = null;

    @Override
    public void reset() {
        super.reset();
        cachedReading = null;
    }
}
