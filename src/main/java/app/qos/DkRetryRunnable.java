/*
 * Runs one deployment-key retry: it raises a persisted attempt counter, then rebroadcasts the
 * deployment key through DeploymentKeyChecker using the ServiceConfig's context, value and tag.
 */
package app.qos;

import android.content.Context;

import java.util.Objects;

public class DkRetryRunnable implements Runnable {
    public final SdkManager owner;
    public final ServiceConfig params;

    public DkRetryRunnable(SdkManager owner, ServiceConfig params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            SdkManager owner = this.owner;
            Context context = this.params.context;
            // If owner is null this throws, and the catch then skips both the counter update and
            // the broadcast.
            Objects.requireNonNull(owner);
            // A missing counter counts as 0, so the first run writes "1" and a stored "2" becomes
            // "3"; a non-numeric value throws before the write.
            String storedAttempts = PrefsStore.getDefaultPref(context, "GetDKFromKeyRetryAttempts");
            int attempts;
            if (storedAttempts != null) {
                attempts = Integer.parseInt(storedAttempts);
            } else {
                attempts = 0;
            }
            attempts++;
            PrefsStore.writeStringPref(context, null, "GetDKFromKeyRetryAttempts", String.valueOf(attempts));
            if(this.params.tag != null) {
                DeploymentKeyChecker.broadcastDeploymentKey(
                        this.params.context, this.params.value, this.params.tag);
            } else {
                DeploymentKeyChecker.broadcastDeploymentKey(
                        this.params.context, this.params.value, null);
            }
        } catch (Exception e) {
            // Failures of the retry bookkeeping are ignored.
        }
    }
}
