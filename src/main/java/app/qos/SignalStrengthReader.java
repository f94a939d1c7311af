package app.qos;

import android.telephony.SignalStrength;

import com.tutelatechnologies.sdk.framework.LogLevel;

import helpers.ErrorLogger;

/**
 * TelephonyManager signal strength reader.
 */
public class SignalStrengthReader extends TelephonyBase {
    /**
     * Convenience wrapper for telephonyManager.getSignalStrength().
     * 
     * @param timeOut not used by this reader
     * @return latest known signal strength, or null on error
     */
	@Override
	public SignalStrength getSignalStrength(long timeOut) {
		// timeOut is ignored. Any exception from the telephony call, such as a missing permission,
		// is logged and turned into null.
		try {
			return getTelephonyManager().getSignalStrength();
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("Exception in telephonyManager.getSignalStrength()"), LogLevel.WARNING.priority, "TUTelephonyManager", e);
			return null;
		}
	};
}
