package com.tutelatechnologies.sdk.framework;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers the QoS SDK shares.
 */
public class FeatureFlags {

    /** Each element of the array is itself an array of numbers. */
    public static ArrayList<Double[]> toDoubleArrayList(JSONArray array) throws JSONException {
        ArrayList<Double[]> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONArray row = array.getJSONArray(i);
            Double[] values = new Double[row.length()];
            for (int j = 0; j < row.length(); j++) {
                values[j] = row.getDouble(j);
            }
            result.add(values);
        }
        return result;
    }

    public static ArrayList<String> toStringList(JSONArray array) throws JSONException {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /** "[1,2,3]": the values in a JSON list with no spaces. */
    public static String formatLongArray(long[] values) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < values.length; i++) {
            out.append(i > 0 ? "," : "").append(values[i]);
        }
        return out.append(']').toString();
    }

    public static String formatIntArray(int[] values) {
        return formatLongArray(java.util.Arrays.stream(values).asLongStream().toArray());
    }
}
