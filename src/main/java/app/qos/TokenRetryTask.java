/*
 * Counts one more deployment-key retry in preferences and then starts another asynchronous key
 * check. A missing count counts as 0 and is stored as "1". A non-numeric count throws during
 * parsing, which is logged, and the check is skipped.
 */
package app.qos;

public class TokenRetryTask implements Runnable {

    public final ServiceConfig config;

    public TokenRetryTask(ServiceConfig config) {
        this.config = config;
    }

    @Override
    public void run() {
        int retryAttempts;
        try {
            String retryCountString = PrefsStore.getDefaultPref(config.context, "DKRetryAttempts");

            retryAttempts = retryCountString != null ? Integer.parseInt(retryCountString) : 0;

            retryAttempts++;

            PrefsStore.writeStringPref(config.context, null, "DKRetryAttempts", String.valueOf(retryAttempts));

            DeploymentKeyChecker.checkDeploymentKeyAsync(config.context, config.key, config.persistent, config.secure);
        } catch (Exception e) {
            Log2.log("TNAT_SDK_Token_Check", e.getMessage(), e);
        }
    }
}
