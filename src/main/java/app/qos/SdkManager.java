/*
 * init checks the context, records it in ConfigHolder, sets the logging listener and then queues
 * the real start on TaskScheduler. handleLocalApiKey and handleApiKeyRequest are static helpers
 * that take the manager and hand off to DeploymentKeyChecker, whose outcome clears
 * keyRequestInProgress. sendSdkStartBroadcast publishes state strings through BroadcastManager and
 * can also record them as tut_sdk_state.
 */
package app.qos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.SdkController;

/**
 * Starts the QoS SDK: its start task asks for the deployment key to be checked, and only an
 * accepted key starts the SDK's service.
 */
public class SdkManager implements SdkStartable {
    /** The action under which the SDK's state is broadcast. */
    public static final String STATE_ACTION = "TUSdkStateBroadcast";
    /**
     * Written here and by DeploymentKeyChecker, which runs on a TaskScheduler thread; volatile
     * keeps both threads' views current.
     */
    public volatile boolean keyRequestInProgress;

    @Override
    public void init(String apiKey, Context context) throws CheckException {
        // A null or non-application context is refused before anything is stored, so a failed init
        // leaves ConfigHolder and the listener untouched.
        if (!(context instanceof Application)) {
            throw new CheckException("Context passed into SDK is missing or not an application context.");
        }
        ConfigHolder.context = context;
        // The listener is set before the start is queued, so log lines from the start task reach
        // it.
        ReportLogger.listener = new DefaultListener();
        // Enabled on the worker thread, so a stop queued before this start runs first.
        TaskScheduler.schedule(() -> {
            SdkController.enabled = true;
            new SdkStartTask(this, false, apiKey, context).run();
        });
    }

    /** Asks the configuration server whether the key is valid; its answer is broadcast. */
    public static void handleApiKeyRequest(SdkManager starter, String apiKey, String source, Context context) {
        starter.keyRequestInProgress = true;
        PrefsStore2.putStringPref(context, "tut_sdk_state", "CHECKING_DEPLOYMENT_KEY");
        // Both retry counters go back to 0, so the broadcast retries that DeploymentKeyChecker
        // counts start again from the first delay.
        PrefsStore.writeStringPref(context, null, "DKRetryAttempts", "0");
        PrefsStore.writeStringPref(context, null, "GetDKFromKeyRetryAttempts", "0");
        DeploymentKeyChecker.checkDeploymentKeyAsync(context, apiKey, true, false);
    }

    /**
     * Starts with a key kept on the device only when it is the key last accepted by the server;
     * any other key is checked first.
     */
    public static void handleLocalApiKey(SdkManager starter, Context context, String apiKey) {
        // A null key, or any key that differs from the stored one, goes to the server check.
        // Example: with A stored, A starts at once and B is checked first.
        if (apiKey != null && apiKey.equals(PrefsStore.getLastKnownDeploymentKey(context))) {
            // This path sets no keyRequestInProgress and resets no counters, since no server check
            // runs.
            DeploymentKeyChecker.onKeyAccepted(context, apiKey);
        } else {
            handleApiKeyRequest(starter, apiKey, "local", context);
        }
    }

    /** Broadcasts the SDK's state under the action, and keeps it as tut_sdk_state when asked. */
    public static void sendSdkStartBroadcast(SdkManager owner, Context context, String action, String state, boolean store) {
        if (store) {
            PrefsStore2.putStringPref(context, "tut_sdk_state", state);
        }
        // The state goes out as the tut_sdk_state extra under the given action, after it has been
        // stored when store is true.
        BroadcastManager.getInstance(context).sendBroadcast(new Intent(action).putExtra("tut_sdk_state", state));
    }
}
