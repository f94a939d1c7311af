/*
 * Stores and reads typed settings in one private SharedPreferences file, named by PREF_NAME,
 * through static helpers that open that file on every call. Getters fall back to zero, false or a
 * default from the caller when the context is null, the key is absent or the read throws. Setters
 * write synchronously with commit() and report success as a boolean. Failures set Log2.errorFlag
 * and are logged, never rethrown. Lists are stored as JSON array strings and decoded again through
 * FeatureFlags, and a few named wrappers fix the key and default for export, error-count and
 * archiving state.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.util.ArrayList;

import org.json.JSONArray;

public class PrefsStore2
{
    /**
     * File name shared by every accessor below; changing it leaves all values stored under the old
     * name unreachable.
     */
    private static final String PREF_NAME = "TUConfigurationV2";
    /**
     * Key names are public so other code reads and writes the same entries; renaming one orphans
     * whatever was stored under the old text.
     */
    public static final String ARCHIVING_IN_PROGRESS = "ARCHIVING_IN_PROGRESS";
    public static final String PENDING_EXPORT = "Pending_Export";
    public static final String LAST_EXPORT_TIME = "Last_Export_Time";

    public static final String ERROR_COUNT_IN_PERIOD = "tut_Error_Count_In_Period";

    /**
     * The stored key text differs from the constant's name, so lookups must go through the
     * constant rather than a literal.
     */
    public static final String EXPORT_FAILED = "LAST_EXPORT_FAILED";
    
    // Methodology for retrieving preferences is centralized here
    public static long getLongPref(Context context, String key)
    {
        // Reading a key that was stored as another type makes SharedPreferences throw
        // ClassCastException, which lands in the catch below and yields 0, the same result as an
        // absent key.
        try
        {
            if (context == null)
                return 0;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getLong(key, 0);
        }
        catch (Exception e)
        {
            // The shared errorFlag and the log line are the only traces of the failure, since the
            // exception is swallowed and 0 is returned.
            Log2.errorFlag = true;
            Log2.log(LogLevel.ERROR.priority, "TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return 0;
    }

    public static boolean putIntPref(Context context, String key, int value)
    {
        try
        {
            if (context == null)
                return false;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putInt(key, value);
            // commit() writes to disk on the calling thread; its own boolean result is ignored, so
            // true here only means that no exception was thrown.
            edit.commit();
            return true;
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.log(LogLevel.ERROR.priority, "TNAT_INTERNAL_Pref", "Error setting the " + key + " Preference with: " + value, e);
        }
        return false;
    }

    public static boolean putLongPref(Context context, String key, long value)
    {
        try{
            if (context == null)
                return false;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putLong(key, value);
            edit.commit();
            return true;
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.log(LogLevel.ERROR.priority, "TNAT_INTERNAL_Pref", "Error setting the " + key + " Preference with: " + value, e);
        }
        return false;
    }

    public static boolean putStringPref(Context context, String key, String value)
    {
        try{
            if (context == null)
                return false;
            
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, value);
            edit.commit();
            return true;
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error setting the " + key + " Preference with: " + value, e);
        }
        return false;
    }

    public static boolean putStringListPref(Context context, String key, ArrayList<String> value)
    {
        if (context == null)
            return false;

        // The list is encoded before the try, so only the storage steps are caught and logged
        // here; getStringListPref decodes the same JSON text.
        JSONArray jsonArray = new JSONArray(value);
        String jsonStr = jsonArray.toString();
        try{
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            edit.putString(key, jsonStr);
            edit.commit();
            return true;
        }catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error setting the " + key + " Preference with: " + value, e);
        }
        return false;
    }

    public static boolean putBooleanPref(Context context, String key, boolean value)
    {
        try
        {
            if (context == null)
                return false;
                
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);        
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean(key, value);
            edit.commit();
            return true;
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.log(LogLevel.ERROR.priority, "TNAT_INTERNAL_Pref", "Error setting the " + key + " Preference with: " + value, e);
        }
        return false;
    }

    /**
     * Absent keys, a null context and read failures all give false, so a false result cannot tell
     * an unset flag from an error; getBooleanPrefWithDefault lets the caller choose the fallback.
     */
    public static boolean getBooleanPref(Context context, String key)
    {
        try
        {
            if (context == null)
                return false;
                
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getBoolean(key, false);
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return false;
    }

    public static int getIntPref(Context context, String key)
    {
        try
        {
            if (context == null)
                return 0;
                
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getInt(key, 0);
        }
        catch (Exception e)
        {
            Log2.errorFlag = true;
            Log2.log(LogLevel.ERROR.priority, "TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return 0;
    }

    /**
     * The caller's default covers a null context, a missing key and a failed or mistyped read.
     * Example: getErrorCountInPeriod passes 3, so an unset count reads as 3.
     */
    public static int getIntPrefWithDefault(Context context, String key, int aDefault) {
        try {
            if (context == null)
                return aDefault;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getInt(key, aDefault);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return aDefault;
    }
    public static long getLongPrefWithDefault(Context context, String key, long aDefault) {
        try {
            if (context == null)
                return aDefault;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getLong(key, aDefault);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return aDefault;
    }

    public static String getStringPrefWithDefault(Context context, String key, String aDefault) {
        try {
            if (context == null)
                return aDefault;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getString(key, aDefault);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the "+ key + " preference. " + aDefault + " will be used as the supplied default instead.", e);
        }

        return aDefault;
    }

    public static boolean getBooleanPrefWithDefault(Context context, String key, boolean aDefault) {
        try {
            if (context == null)
                return aDefault;

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            return settings.getBoolean(key, aDefault);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }
        return aDefault;
    }

    public static boolean setPendingExport(Context context, boolean aPending) {
        // Returns putBooleanPref's result, which is false on a null context or a failed write.
        return putBooleanPref(context, PENDING_EXPORT, aPending);
    }

    public static long getLastExportTime(Context context) {
        // Returns 0 when no export time has been stored or the read fails.
        return getLongPref(context, LAST_EXPORT_TIME);
    }

    public static int getErrorCountInPeriod(Context context) {
        // Unset or unreadable counts come back as 3 rather than 0.
        return getIntPrefWithDefault(context, ERROR_COUNT_IN_PERIOD, 3);
    }

    public static ArrayList<Double[]> getDoubleArrayListPref(Context context, String key, ArrayList<Double[]> defaultVal) {

        if (context == null)
            return defaultVal;

        try {
            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // A null default lets an absent key be told apart from any stored string.
            String jsonStr = settings.getString(key, null);
            if (jsonStr == null) {
                return defaultVal;
            }

            JSONArray jsonArray = new JSONArray(jsonStr);
            // A stored "[]" also returns defaultVal, so an empty list cannot be kept distinct from
            // an unset one.
            if (jsonArray.length() == 0) {
                return defaultVal;
            }
            return FeatureFlags.toDoubleArrayList(jsonArray);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }

        return defaultVal;
    }

    public static ArrayList<String> getStringListPref(Context context, String key, ArrayList<String> defaultVal) {
        if (context == null)
            return defaultVal;

        try {
            // defaultVal is encoded so it can serve as the SharedPreferences default; an absent
            // key then decodes that text, so the result comes from FeatureFlags.toStringList
            // rather than being defaultVal itself. Unlike getDoubleArrayListPref, a stored "[]"
            // comes back as an empty list.
            JSONArray jsonArray = new JSONArray(defaultVal);
            String jsonStr = jsonArray.toString();

            SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            jsonStr = settings.getString(key, jsonStr);
            jsonArray = new JSONArray(jsonStr);

            return FeatureFlags.toStringList(jsonArray);
        } catch (Exception e) {
            Log2.errorFlag = true;
            Log2.logException("TNAT_INTERNAL_Pref", "Error getting the " + key + " preference", e);
        }

        return defaultVal;
    }

    public static boolean hasLastExportFailed(Context context) {
        return getBooleanPref(context, EXPORT_FAILED);
    }

    public static boolean setArchivingInProgress(Context context, boolean aInProgress) {
        // The in-memory flag on ConfigHolder is set before the write, so it changes even when
        // persisting fails and the method returns false.
        ConfigHolder.archivingInProgress = aInProgress;
        return putBooleanPref(context, ARCHIVING_IN_PROGRESS, aInProgress);
    }
}
