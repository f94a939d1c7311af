/*
 * Runnable that calls FallbackManager.start with fixed flags.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.FallbackManager;

public class StartTestsTask implements Runnable {
    @Override
    public void run() {
        FallbackManager.start(false, true, true, true);
    }
}
