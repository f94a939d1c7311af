/*
 * Abstract base for the telephony monitors that holds the shared context, the cached
 * TelephonyManager and the subscription ID, and declares the listening, snapshot and signal
 * methods. getInstance creates one process-wide instance on first call and picks the subclass by
 * SDK level: TelephonyMonitor2 from 31, SignalStrengthReader from 28, NougatTelephonyMonitor from
 * 24, and PhoneStateMonitor below that.
 */
package app.qos;

import android.content.Context;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.constraintlayout.core.Cache;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.OverrideNetworkType;

public abstract class TelephonyMonitor {
   public static final boolean isNougat = Build.VERSION.SDK_INT >= 24;
   public static final boolean isPie = Build.VERSION.SDK_INT >= 28;
   public static final boolean isAndroidS = Build.VERSION.SDK_INT >= 31;
   /**
    * Captured when an instance is constructed, so ConfigHolder.context must be set before the
    * first getInstance call.
    */
   public final Context context = ConfigHolder.context;
   public TelephonyManager telephonyManager = null;
   /**
    * A value of -1 means no subscription has been chosen; PhoneStateMonitor uses it to decide
    * whether multi-SIM devices listen for signal strengths.
    */
   public int subId = -1;
   public static TelephonyMonitor instance = null;

   public static TelephonyMonitor getInstance() {
      if (instance == null) {
         if (isAndroidS) {
            instance = new TelephonyMonitor2();
         } else if (isPie) {
            instance = new SignalStrengthReader();
         } else if (isNougat) {
            instance = new NougatTelephonyMonitor();
         } else {
            instance = new PhoneStateMonitor();
         }
      }

      return instance;
   }

   public abstract void reset();

   public abstract Cache getSnapshot();

   public abstract OverrideNetworkType getRadioType();

   public abstract SignalStrength getSignalStrength(long iffResultsNewerThanMillis);

   public abstract boolean setSubId(int subId);

   public abstract void startListening();

   public abstract void stopListening();

   public abstract void refreshListening();

   public abstract TelephonyManager getTelephonyManager() throws SecurityCheckFailure;

   public abstract int getCallState2();
}
