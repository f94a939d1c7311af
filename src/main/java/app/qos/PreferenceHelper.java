/*
 * Reads and writes long values in the private "TUQoSTestsV2" SharedPreferences file. A null
 * context or any exception becomes a false or default result instead of being thrown.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutelatechnologies.sdk.framework.LogLevel;

import helpers.MessageBuilder;

public class PreferenceHelper {
	public static boolean savePref(Context context, String name, long value) {
		if (context == null) {
			return false;
		}
		try {
			SharedPreferences.Editor spEditor = context.getSharedPreferences("TUQoSTestsV2", Context.MODE_PRIVATE).edit();
			spEditor.putLong(name, value);
			// commit writes synchronously before this method returns true.
			spEditor.commit();
		} catch (Exception e) {
			String message = "Error setting the " + name + " Preference with: " + value;
			Log2.errorFlag = true;
			Log2.log(LogLevel.ERROR.priority, "TNAT_SDK_QoSTEST_Preference", message, e);
			return false;
		}

		return true;
	}

	public static long loadPref(Context context, String name, long defaultReturn) {
		// A null context yields the default, so callers cannot tell it apart from a missing key.
		if (context == null) {
			return defaultReturn;
		}

		long storedLong = defaultReturn;
		try {
			SharedPreferences sp = context.getSharedPreferences("TUQoSTestsV2", Context.MODE_PRIVATE);
			storedLong = sp.getLong(name, defaultReturn);
		} catch (Exception e) {
			String message = MessageBuilder.concat("Error getting the ", name, " preference");
			Log2.errorFlag = true;
			Log2.exception("TNAT_SDK_QoSTEST_Preference", message, e);
		}
		return storedLong;
	}
}
