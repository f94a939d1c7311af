/*
 * Wraps SharedPreferences reads and writes over two files named after the package: a default one
 * ending in ":Configuration" and a multi-SDK one ending in "MultiSDKPrefsFileName". String lists
 * are stored as comma-joined text through splitCsv and joinCsv. SIM details come from one
 * SimManager that is created on first request and then reused. The preference accessors treat a
 * null context as a no-op, returning null, 0, -1 or an empty list.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import com.tutelatechnologies.sdk.framework.SimInfo;

import messages.MessageBuilder;
import strings.StringUtils;

public class PrefsStore {
    public static String prefsNameOverride = null;
    public static SimManager sharedState = null;

    public static String getConfigPrefsName(Context context) {
        return context == null ? "" : StringUtils.concat(context.getPackageName(), ":Configuration");
    }

    public static String getMultiSdkPrefsName(Context context) {
        return context == null ? "" : StringUtils.concat(context.getPackageName(), "MultiSDKPrefsFileName");
    }

    public static void writeStringPref(Context context, String prefsCategory, String key, String value) {
        if (context == null) return;
        // A null category selects the default configuration file; any other value is used directly
        // as the file name.
        String prefsName = prefsCategory == null ? getConfigPrefsName(context) : prefsCategory;
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is stored by the time
        // this method returns.
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void writeLongPref(Context context, String key, long value) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences(getConfigPrefsName(context), 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void writeDefaultPref(Context context, String key, String value) {
        writeStringPref(context, null, key, value);
    }

    public static String getDefaultPref(Context context, String key) {
        return readPrefValue(context, null, key);
    }

    public static String readPrefValue(Context context, String prefsCategory, String key) {
        if (context == null) return null;
        String prefsName = prefsCategory == null ? getConfigPrefsName(context) : prefsCategory;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
        return prefs.getString(key, null);
    }

    public static long readLongPref(Context context, String key) {
        if (context == null) return 0L;
        SharedPreferences prefs = context.getSharedPreferences(getConfigPrefsName(context), 0);
        return prefs.getLong(key, 0L);
    }

    public static void removePref(Context context, String key) {
        if (context == null) return;
        SharedPreferences.Editor editor;
        SharedPreferences prefs = context.getSharedPreferences(getConfigPrefsName(context), 0);
        // No editor is opened when the key is absent, so removing a missing key writes nothing.
        if (prefs.contains(key)) {
            editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static String getLastKnownDeploymentKey(Context context) {
        return getDefaultPref(context, "lastKnownDKKey");
    }

    public static String getDeploymentKey(Context context) {
        return getDefaultPref(context, "DeploymentKey");
    }

    public static void setLastSdkFailTime(Context context, String time) {
        writeStringPref(context, getMultiSdkPrefsName(context), "com.default.Last_SDK_Fail_Time", time);
    }

    /**
     * String.split drops trailing empty pieces, so "a,b," gives [a, b], while inner gaps stay, so
     * "a,,b" gives [a, , b]. An empty string splits into one empty piece and returns an empty
     * list, the same as null.
     */
    public static ArrayList<String> splitCsv(String value) {
        ArrayList<String> result = new ArrayList<>();
        if (value == null) return result;

        String[] split = value.split(",");
        if (split.length == 1 && split[0].equals("")) return result;

        for (String item : split) {
            result.add(item);
        }
        return result;
    }

    /**
     * Joins items with commas, e.g. [a, b, c] gives "a,b,c" and an empty list gives "". An item
     * that itself contains a comma comes back as several items when read through splitCsv.
     */
    public static String joinCsv(ArrayList<String> items) {
        String out = "";
        boolean isFirst = true;
        for (String item : items) {
            if (isFirst) {
                out = item;
            } else {
                out = MessageBuilder.join(out, ",", item);
            }
            isFirst = false;
        }
        return out;
    }

    public static SimInfo getSessionConfig(Context context) {
        return getSharedState(context).currentSim;
    }

    /**
     * Creates the SimManager on the first call and stores it; the recursive call then returns the
     * stored instance. Later calls ignore their context argument.
     */
    public static SimManager getSharedState(Context context) {
        if (sharedState != null) {
            return sharedState;
        }
        sharedState = new SimManager(context);
        return getSharedState(context);
    }

    public static boolean isMultiSim(Context context) {
        // Counts valid SIMs, unlike getSimCount, which reports the phone slot count.
        return getSharedState(context).validSimCount > 1;
    }

    public static int getSimCount(Context context) {
        return getSharedState(context).phoneCount;
    }

    public static void setInitializationSdkIds(Context context, ArrayList<String> ids) {
        String joined = joinCsv(ids);
        writeStringPref(context, getMultiSdkPrefsName(context), "InitializationSDKIdList", joined);
    }

    public static ArrayList<String> getInitializationSdkIds(Context context) {
        String value = readPrefValue(context, getMultiSdkPrefsName(context), "InitializationSDKIdList");
        return splitCsv(value);
    }

    public static void updateSortedPriorityIds(Context context) {
        ArrayList<String> init = getInitializationSdkIds(context);
        String rawPriority = readPrefValue(context, getMultiSdkPrefsName(context), "PrioritySDKIdList");
        ArrayList<String> priority = splitCsv(rawPriority);

        // Keeps the priority order but drops ids that are not in the initialization list: priority
        // "3,1,2" with init "2,3" stores "3,2". Duplicate priority entries survive.
        priority.retainAll(init);
        String joined = joinCsv(new ArrayList<String>(priority));
        writeStringPref(context, getMultiSdkPrefsName(context), "SortedPriorityIdList", joined);
    }

    public static void setInitializingSdkPref(Context context, int sdkId) {
        writeStringPref(context, getMultiSdkPrefsName(context), "InitializingSDKPref", String.valueOf(sdkId));
    }

    public static int getInitializingSdkPref(Context context) {
        String val = readPrefValue(context, getMultiSdkPrefsName(context), "InitializingSDKPref");
        // A missing value gives -1, while a stored value that is not an integer makes parseInt
        // throw NumberFormatException.
        return val == null ? -1 : Integer.parseInt(val);
    }

    public static int getLastRunningSdkId(Context context) {
        String val = readPrefValue(context, getMultiSdkPrefsName(context), "LastRunningSDKIdPref");
        return val == null ? -1 : Integer.parseInt(val);
    }
}
