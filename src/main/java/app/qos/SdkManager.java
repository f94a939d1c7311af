package app.qos;

import android.app.Application;
import android.content.Context;

import com.tutelatechnologies.sdk.framework.SdkController;

/**
 * Starts the QoS SDK: its start task asks for the deployment key to be checked.
 */
public class SdkManager implements SdkStartable {
    public volatile boolean keyRequestInProgress;

    @Override
    public void init(String apiKey, Context context) throws CheckException {
        if (!(context instanceof Application)) {
            throw new CheckException("Context passed into SDK is missing or not an application context.");
        }
        SdkController.enabled = true;
        TaskScheduler.schedule(new SdkStartTask(this, false, apiKey, context));
    }

    public static void handleApiKeyRequest(SdkManager starter, String apiKey, String source, Context context) {
        starter.keyRequestInProgress = true;
        PrefsStore2.putStringPref(context, "tut_sdk_state", "KEY_REQUESTED");
    }

    public static void handleLocalApiKey(SdkManager starter, Context context, String apiKey) {
    }
}
