/*
 * Holds one HTTP answer in final fields and writes it to a Parcel.
 */
package com.tutelatechnologies.sdk.framework;

import android.os.Parcel;

import java.util.List;
import java.util.Map;

import app.qos.TelemetryParcelable;

/**
 * One HTTP answer: status, headers, body and the server's time in seconds (0 when it sent none).
 */
public class HttpResponse implements TelemetryParcelable {
    public final int statusCode;
    public final Map<String, List<String>> headers;
    public final byte[] body;
    public final long serverTime;

    public HttpResponse(int statusCode, Map<String, List<String>> headers, byte[] body, long serverTime) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
        this.serverTime = serverTime;
    }

    @Override
    public int describeContents() {
        // 0 marks that the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the status, the body and the server time in that order, and leaves the headers
        // out, so a reader must take the values in the same order. A null body is written as a
        // null array.
        dest.writeInt(statusCode);
        dest.writeByteArray(body);
        dest.writeLong(serverTime);
    }
}
