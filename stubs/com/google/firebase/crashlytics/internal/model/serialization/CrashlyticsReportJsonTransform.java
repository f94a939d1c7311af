// Stand-in for Firebase Crashlytics' CrashlyticsReportJsonTransform: the parser hook and its
// reader of one JSON object of string members.
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CrashlyticsReportJsonTransform {
    public interface ObjectParser<T> {
        T parse(JsonReader jsonReader) throws IOException;
    }

    /** The next JSON object's members, names to string values, in their order. */
    public static Map<String, String> parseStringObject(JsonReader jsonReader) throws IOException {
        Map<String, String> members = new LinkedHashMap<>();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            members.put(jsonReader.nextName(), jsonReader.nextString());
        }
        jsonReader.endObject();
        return members;
    }
}
