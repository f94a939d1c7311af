/*
 * One call starts the SDK from a key and a context, and it may throw CheckException.
 */
package app.qos;

import android.content.Context;

/**
 * Starts the QoS SDK with a deployment key.
 */
public interface SdkStartable {
    void init(String apiKey, Context context) throws CheckException;
}
