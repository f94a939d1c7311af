/*
 * Runs the deployment-key check on TaskScheduler, which ends in acceptance, a scheduled retry or
 * refusal. checkDeploymentKey takes SdkManager from Constants2.provider and clears its
 * keyRequestInProgress on acceptance or on final refusal, but not while a retry is waiting.
 * Acceptance stores the key, sets w1_2.d and broadcasts true; refusal clears w1_2.d, resets the
 * SDK and broadcasts false. broadcastDeploymentKey also retries when no receiver took the intent,
 * and reads its attempt count from GetDKFromKeyRetryAttempts.
 */
package app.qos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.SdkController;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.w1_2;

/**
 * Checks a deployment key with the configuration server: the key is valid when the server answers
 * its lookup with a configuration that passes every check of {@link DscUpdateManager.DscDownloader}.
 * A refused key is checked again after each of {@link RetryPolicy#retryDelays}; the final answer is
 * broadcast as SdkDeploymentKeyBroadcast.
 */
public class DeploymentKeyChecker {

    /**
     * Returns at once; the check, including its network call, runs on a TaskScheduler thread.
     */
    public static void checkDeploymentKeyAsync(Context context, String key, boolean persistent, boolean secure) {
        TaskScheduler.submit(() -> checkDeploymentKey(context, key, persistent, secure));
    }

    public static void checkDeploymentKey(Context context, String key, boolean persistent, boolean secure) {
        // The provider must be an SdkManager; any other type makes this cast throw
        // ClassCastException.
        SdkManager manager = (SdkManager) Constants2.provider;
        // A stopped SDK ends the check quietly, with no broadcast and no retry, and
        // keyRequestInProgress keeps its value.
        if (!SdkController.enabled) {
            return;
        }
        // A null key skips the server and goes straight to the retry count; only a configuration
        // marked updated counts as acceptance.
        if (key != null && new DscUpdateManager.DscDownloader(key, context).fetchConfig().updated) {
            manager.keyRequestInProgress = false;
            onKeyAccepted(context, key);
            return;
        }
        // An attempt count below the length of retryDelays picks the delay at that index. Example:
        // with three delays, counts 0 to 2 schedule a retry and a count of 3 ends in refusal.
        int attempts = RetryPolicy.getRetryAttempts(context);
        if (attempts < RetryPolicy.retryDelays.length) {
            // The retry carries persistent and secure in its ServiceConfig and leaves
            // keyRequestInProgress set, so the request stays marked as in progress during the
            // wait.
            TaskScheduler.schedule(new TokenRetryTask(
                    new ServiceConfig(context, key, null, persistent, null, secure)), RetryPolicy.retryDelays[attempts]);
            return;
        }
        manager.keyRequestInProgress = false;
        ReportLogger.log(LogLevel.WARNING.level, "TNAT_SDK_Token_Check", "Deployment key refused.", null);
        // The INVALID_DEPLOYMENT_KEY state is reported under STATE_ACTION on this thread before
        // the SDK is reset.
        new ReportTaskRunnable(manager, context, SdkManager.STATE_ACTION, "INVALID_DEPLOYMENT_KEY", true).run();
        w1_2.d = false;
        // The false broadcast comes last and is skipped if SdkController.enabled is false by that
        // point.
        SdkController.reset(context);
        broadcastDeploymentKey(context, "false", null);
    }

    /** Keeps the accepted key, says so, and starts the SDK's service. */
    public static void onKeyAccepted(Context context, String key) {
        // The key is stored before w1_2.d is set and before the broadcast, so receivers of true
        // find it already saved.
        PrefsStore.writeStringPref(context, null, "DeploymentKey", key);
        PrefsStore.writeStringPref(context, null, "lastKnownDKKey", key);
        PrefsStore2.putStringPref(context, "tut_sdk_state", "DEPLOYMENT_KEY_ACCEPTED");
        w1_2.d = true;
        broadcastDeploymentKey(context, "true", null);
        // The service starts last, after the true broadcast, and gets the application context cast
        // to Application.
        u0_2.i(key, (Application) context.getApplicationContext(), false);
    }

    /**
     * Sends the key's status to the receiver registered on the main-looper broadcast manager, while
     * the SDK is enabled. With no receiver yet, it is tried again after each of the retry delays.
     */
    public static void broadcastDeploymentKey(Context context, String status, String tag) {
        if (!SdkController.enabled) {
            return;
        }
        Intent intent = new Intent("SdkDeploymentKeyBroadcast");
        // Only the text true, in any case, gives true; null or any other text gives false.
        intent.putExtra("SdkDeploymentKeyStatusExtra", Boolean.parseBoolean(status));
        BroadcastManager manager = BroadcastManager.getInstanceForLooper(context, context.getMainLooper());
        // A null manager, or a send that no receiver took, falls through to the retry below.
        if (manager != null && manager.sendBroadcast(intent)) {
            return;
        }
        String stored = PrefsStore.getDefaultPref(context, "GetDKFromKeyRetryAttempts");
        // A missing count reads as 0; stored text that is not a number throws
        // NumberFormatException out of this method.
        int attempts = stored == null ? 0 : Integer.parseInt(stored);
        // Once the count reaches the number of delays, the status is dropped with no broadcast.
        if (attempts < RetryPolicy.retryDelays.length) {
            // The ServiceConfig carries the extra name, the status and the tag to the retry, with
            // persistent and secure both false.
            TaskScheduler.schedule(new DkRetryRunnable((SdkManager) Constants2.provider,
                    new ServiceConfig(context, "SdkDeploymentKeyStatusExtra", status, false, tag, false)),
                    RetryPolicy.retryDelays[attempts]);
        }
    }

    /**
     * True when the configuration last accepted with the key has expired, or none ever was: what
     * needs an accepted key does not run then.
     */
    public static boolean checkExpiration(Context context) {
        String expiry = PrefsStore.getDefaultPref(context, "LastDSCExpiryTime");
        try {
            // The stored expiry is compared in seconds, so now is milliseconds divided by 1000.
            // Example: a stored 1700 counts as expired from second 1700 on. A value that is not a
            // number also counts as expired.
            return expiry == null || System.currentTimeMillis() / 1000 >= Long.parseLong(expiry);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** Exports wait for an enabled SDK whose deployment key was accepted. */
    public static boolean isExportDisabled(Context context) {
        // Either a stopped SDK or a false w1_2.d disables exports; in this class, onKeyAccepted
        // sets the flag and a final refusal clears it.
        return !SdkController.enabled || !w1_2.d;
    }
}
