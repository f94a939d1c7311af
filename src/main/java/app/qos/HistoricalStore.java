/*
 * Stores two kinds of per-id history in SharedPreferences as JSON strings, one entry per id. The
 * first kind is byte counts keyed by day, written as arrays of {dateInSecs, transBytes}. The
 * second is throughput records, written as arrays of five-field objects. Readers turn the stored
 * strings into maps or lists; the load-all methods return every id at once, and fetchTpRecords
 * narrows one id to its newest records and rounds them. purgeOldHistoricals computes a cutoff,
 * loads both kinds and hands them to the two purge methods, which write the trimmed data back.
 * Storage access goes through the shared ConfigHolder context.
 */
package app.qos;

import android.content.Context;
import android.content.SharedPreferences;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.ConnectionStatus;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.NetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoricalStore {
    /**
     * A null string gives an empty list, while malformed JSON or an element missing any of the
     * five keys throws JSONException. The keys must match those written by recordsToJson.
     */
    public static List<HistoricalRecord> parseHistoricalRecords(String jsonString) throws JSONException {
        List<HistoricalRecord> records = new ArrayList();
        if (jsonString == null) {
            return records;
        }

        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            records.add(new HistoricalRecord(
                    obj.getLong("timeStamp"),
                    obj.getDouble("dltp"),
                    obj.getLong("transBytesSum"),
                    obj.getInt("numOfActiveDays"),
                    obj.getInt("dltpStatus")));
        }
        return records;
    }

    /**
     * Mutates the given record in place and returns the same instance. With a dltp step of 100, a
     * dltp of 1234.7 becomes 12.347, rounds to 12, and is stored as 1200.
     */
    public static HistoricalRecord roundRecord(HistoricalRecord record) {
        long dltpRound = ConfigHolder.getConfiguration().dltpRoundingStep;
        // A zero step would divide by zero, so that case leaves dltp unchanged, matching how
        // roundToStep treats zero.
        if (dltpRound != 0) {
            record.dltp = Math.round(record.dltp / dltpRound) * dltpRound;
        }
        record.transBytesSum = roundToStep(record.transBytesSum, ConfigHolder.getConfiguration().transBytesRoundingStep);
        record.timeStamp = roundToStep(record.timeStamp, ConfigHolder.getConfiguration().timeStampRoundingStep);
        return record;
    }

    /**
     * Only the pairing of the LTE value with the CONNECTED value is remapped; every other
     * combination passes qosNetworkType through unchanged. The result selects which stored TP id
     * fetchTpRecords reads.
     */
    public static int mapNetworkType(int qosNetworkType, int profileId) {
        if (qosNetworkType == NetworkType.LTE.getValue()
                && profileId == ConnectionStatus.CONNECTED.getValue()) {
            return 199;
        }
        return qosNetworkType;
    }

    /**
     * Rounds to the nearest multiple, with halves rounding up: a value of 1,234,567 with a step of
     * 1000 gives 1234.567, then 1235, then 1,235,000.
     */
    public static long roundToStep(long value, long step) {
        if (step == 0L) {
            return value;
        }
        return Math.round(((double) value) / step) * step;
    }

    /**
     * Stored dates are seconds and are scaled to milliseconds for the keys. If two elements share
     * a date, the later one wins. An element that is not a JSON object fails the cast.
     */
    public static Map<Long, Long> parseBytesMap(JSONArray array) throws JSONException {
        Map<Long, Long> map = new HashMap();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = (JSONObject) array.get(i);
            long dateInMillis = obj.getLong("dateInSecs") * 1000L;
            long transBytes = obj.getLong("transBytes");
            map.put(dateInMillis, transBytes);
        }
        return map;
    }

    /**
     * Integer division drops sub-second precision, so a 90,500 ms key is written as 90 and reads
     * back as 90,000 ms. A null map writes an empty array.
     */
    public static JSONArray bytesMapToJson(Map<Long, Long> map) throws JSONException {
        JSONArray arr = new JSONArray();
        if (map == null) {
            return arr;
        }
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            JSONObject obj = new JSONObject();
            obj.put("dateInSecs", entry.getKey() / 1000L);
            obj.put("transBytes", entry.getValue());
            arr.put(obj);
        }
        return arr;
    }

    /**
     * Removes bytes records older than the cutoff (epoch millis) from the
     * given maps, and persists the trimmed maps.
     */
    public static void purgeBytesBefore(
            long cutoffMillis,
            Map<Integer, Map<Long, Long>> allMaps) {
        Map<Long, Long> current = null;
        for (int qosId : allMaps.keySet()) {
            if (allMaps.get(qosId) != null) {
                // Removal works on a copy while the original map's keys are iterated, which avoids
                // modifying the map being iterated.
                current = new HashMap<>(allMaps.get(qosId));
                for (long key : allMaps.get(qosId).keySet()) {
                    if (key < cutoffMillis) {
                        current.remove(key);
                    }
                }
            }
            // Replacing the value of an existing key is not a structural change, so putting into
            // allMaps during its own keySet iteration is allowed.
            allMaps.put(qosId, current);
        }

        // Without a context, the trimmed maps are only updated in the caller's map and nothing is
        // persisted.
        if (ConfigHolder.context != null) {
            try {
                SharedPreferences prefs = ConfigHolder.context.getSharedPreferences(
                        "TUBytesHistoricalsV2", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                for (int qosId : allMaps.keySet()) {
                    JSONArray arr = bytesMapToJson(allMaps.get(qosId));
                    editor.putString(String.valueOf(qosId), arr.toString());
                }
                // All ids are written in one synchronous commit.
                editor.commit();
            } catch (JSONException jsone) {
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error in setBytesHistoricalsStringPreference: " + jsone.getMessage());
            } catch (Exception e) {
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error in setBytesHistoricalsStringPreference: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when there is no context or parsing fails. An id with no stored entry reads as
     * "[]" and yields an empty map.
     */
    public static Map<Long, Long> loadBytesHistory(int qosId) {
        Map<Long, Long> map = null;
        try {
            String stringPreference = readBytesString(ConfigHolder.context, qosId);
            if (stringPreference == null) {
                return null;
            }

            JSONArray array = new JSONArray(stringPreference);
            map = parseBytesMap(array);
        } catch (JSONException jsone) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + jsone.getMessage());
        } catch (Exception e) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return map;
    }

    /**
     * Reads the id chosen by mapNetworkType and keeps the last maxTpHistoricals records in stored
     * order, each rounded by roundRecord. Returns null when nothing is stored, when the stored
     * list is empty, or when an error occurs, never an empty list. Rounding mutates freshly parsed
     * objects, not stored data.
     */
    public static List<HistoricalRecord> fetchTpRecords(int qosId, int mobileConnStateId) {
        List<HistoricalRecord> trimmed = null;
        try {
            int qosNetworkType = mapNetworkType(qosId, mobileConnStateId);
            List<HistoricalRecord> historical = readTpRecords(ConfigHolder.context, qosNetworkType);
            if (historical != null && historical.size() > 0) {
                trimmed = new ArrayList<>();
                int maxToRetrieve = ConfigHolder.getConfiguration().maxTpHistoricals;
                // A lone record is added directly, so it is kept even when maxTpHistoricals is
                // zero or less.
                if (historical.size() == 1) {
                    HistoricalRecord item = historical.get(0);
                    item = roundRecord(item);
                    trimmed.add(item);
                } else {
                    // With 10 records and a maximum of 4, the loop starts at index 6 and keeps
                    // records 6 through 9.
                    for (int i = historical.size() > maxToRetrieve ?
                            historical.size() - maxToRetrieve : 0;
                         i < historical.size(); i++) {
                        HistoricalRecord item = historical.get(i);
                        item = roundRecord(item);
                        trimmed.add(item);
                    }
                }
            }
        } catch (Exception e) {
            Log2.error("TTQOSThrottlingDetectionSummary",
                    "Error fetching TP historical records for Qos " + e.getMessage());
        }
        return trimmed;
    }

    /**
     * Keeps at most three times the configured number of TP records per key,
     * drops the oldest trailing records before the cutoff, then persists them.
     */
    public static void purgeTpBefore(
            long cutoffMillis,
            Map<Integer, List<HistoricalRecord>> historicals) {
        // The per-id cap is three times maxTpHistoricals; for example, 5 gives a cap of 15
        // records.
        int historicalDays = ConfigHolder.getConfiguration().maxTpHistoricals;
        int maxHistoricals = historicalDays * 3;
        for (int qosId : historicals.keySet()) {
            if (historicals.get(qosId) != null) {
                List<HistoricalRecord> items = historicals.get(qosId);
                if (items != null) {
                    // Reversing puts the last stored records first, so the cap keeps those and the
                    // oldest stored ones sit at the tail. The reversal also mutates the list held
                    // in the map.
                    Collections.reverse(items);
                    if (items.size() > maxHistoricals) {
                        // subList returns a view, so the removals below also change the backing
                        // list.
                        items = items.subList(0, maxHistoricals);
                    }

                    // Timestamps are in seconds and are scaled to milliseconds and truncated to
                    // the day before comparison. The walk stops at the first record at or after
                    // the cutoff, so only the trailing run of older records is removed.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        long timestamp = FeatureFlags.truncateToDay(items.get(i).timeStamp * 1000L);
                        if (timestamp < cutoffMillis) {
                            items.remove(i);
                        } else {
                            break;
                        }
                    }

                    // Restores the original stored order before the list is written back.
                    Collections.reverse(items);
                    historicals.put(qosId, items);
                }
            }
        }

        // context must be non-null here; a NullPointerException propagates to
        // purgeOldHistoricals.
        SharedPreferences prefs = ConfigHolder.context.getSharedPreferences(
                "TUTPHistoricalsV2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int qosId : historicals.keySet()) {
            // Each id has its own try, so a failure to serialize one id is logged and the
            // remaining ids are still written.
            try {
                JSONArray items = recordsToJson(historicals.get(qosId));
                editor.putString(String.valueOf(qosId), items.toString());
            } catch (JSONException jsone) {
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error in setTPHistoricalStringPreference: " + jsone.getMessage());
            } catch (Exception e) {
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error in setTPHistoricalStringPreference: " + e.getMessage());
            }
        }
        editor.commit();
    }

    /**
     * Returns null without a context or when reading throws, for example if the stored value is
     * not a string. A missing id reads as "[]".
     */
    public static String readBytesString(Context context, int id) {
        String rawStringValue = null;
        if (context != null) {
            try {
                rawStringValue = context.getSharedPreferences(
                        "TUBytesHistoricalsV2", Context.MODE_PRIVATE)
                        .getString(String.valueOf(id), "[]");
            } catch (Exception e) {
                rawStringValue = null;
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error getting the " + id + " preference.");
            }
        }
        return rawStringValue;
    }

    /**
     * Returns null when there is no context, the read fails, or parsing fails. A missing id yields
     * an empty list.
     */
    public static List<HistoricalRecord> readTpRecords(Context context, int id) {
        List<HistoricalRecord> historicals = null;
        String rawStringValue = null;

        if (context != null) {
            try {
                rawStringValue = context.getSharedPreferences(
                        "TUTPHistoricalsV2", Context.MODE_PRIVATE)
                        .getString(String.valueOf(id), "[]");
            } catch (Exception e) {
                rawStringValue = null;
                Log2.error("TTQOSThrottlingDetectionSummary",
                        "Error getting the " + id + " preference. ");
            }
        }

        if (rawStringValue == null) {
            return null;
        }

        try {
            historicals = parseHistoricalRecords(rawStringValue);
        } catch (JSONException jsone) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + jsone.getMessage());
        } catch (Exception e) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
        }

        return historicals;
    }

    /**
     * A null list throws a NullPointerException from the loop. The keys written here must match
     * those read by parseHistoricalRecords.
     */
    public static JSONArray recordsToJson(List<HistoricalRecord> inputList) throws JSONException {
        JSONArray arr = new JSONArray();
        for (HistoricalRecord item : inputList) {
            JSONObject obj = new JSONObject();
            obj.put("timeStamp", item.timeStamp);
            obj.put("dltp", item.dltp);
            obj.put("transBytesSum", item.transBytesSum);
            obj.put("numOfActiveDays", item.numOfActiveDays);
            obj.put("dltpStatus", item.dltpStatus);
            arr.put(obj);
        }
        return arr;
    }

    public static Map<Integer, Map<Long, Long>> loadAllBytesHistory() {
        // The context is used outside the try, so a null context throws to the caller.
        Map<String, ?> all = ConfigHolder.context
                .getSharedPreferences("TUBytesHistoricalsV2", Context.MODE_PRIVATE)
                .getAll();
        Map<Integer, Map<Long, Long>> historicals = new HashMap<>();
        // One try wraps the whole loop, so the first non-numeric key or bad value stops processing
        // and returns only the ids parsed so far.
        try {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                int id = Integer.parseInt(entry.getKey());
                String stringPreference = "[]";
                if (entry.getValue() != null) {
                    stringPreference = (String) entry.getValue();
                }
                JSONArray array = new JSONArray(stringPreference);
                Map<Long, Long> map = parseBytesMap(array);
                historicals.put(id, map);
            }
        } catch (JSONException jsone) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + jsone.getMessage());
        } catch (Exception e) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error in loadTransceivedBytesData: " + e.getMessage());
        }
        return historicals;
    }

    public static Map<Integer, List<HistoricalRecord>> loadAllTpHistory() {
        Map<Integer, List<HistoricalRecord>> historicals = new HashMap<>();
        Map<String, ?> all = ConfigHolder.context
                .getSharedPreferences("TUTPHistoricalsV2", Context.MODE_PRIVATE)
                .getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            List<HistoricalRecord> list = new ArrayList<>();
            // Parsing is guarded per entry, so a bad value becomes an empty list for that id and
            // the other ids continue.
            try {
                if (entry.getValue() != null) {
                    list = parseHistoricalRecords(String.valueOf(entry.getValue()));
                }
            } catch (JSONException jsone) {
                Log2.error("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + jsone.getMessage());
            } catch (Exception e) {
                Log2.error("TTQOSThrottlingDetectionSummary", "Error in getHistoricalTPData: " + e.getMessage());
            }
            // parseInt is outside the try, so a non-numeric key throws out of this method.
            historicals.put(Integer.parseInt(entry.getKey()), list);
        }
        return historicals;
    }

    /**
     * Purges historical data (both bytes and TP records) older than the
     * configured history window plus a 50% margin.
     */
    public static void purgeOldHistoricals() {
        try {
            int historicalDays = ConfigHolder.getConfiguration().throttlingHistoryDays;
            // 1.5 adds a 50% margin
            historicalDays *= 1.5;
            // The 60L factor forces long arithmetic, so large day counts do not overflow int; 10
            // days gives 864,000,000 ms.
            long historyWindowMillis = historicalDays * 60L * 60L * 1000L * 24L;

            long cutoffMillis = FeatureFlags.truncateToDay(System.currentTimeMillis())
                    - historyWindowMillis;
            // Clears old bytes records
            purgeBytesBefore(cutoffMillis, loadAllBytesHistory());
            // Clears old TP records
            purgeTpBefore(cutoffMillis, loadAllTpHistory());
        } catch (Exception e) {
            Log2.error("TTQOSThrottlingDetectionSummary", "Error purging old historicals " + e.getMessage());
        }
    }
}
