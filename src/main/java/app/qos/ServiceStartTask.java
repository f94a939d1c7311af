package app.qos;

import com.tutelatechnologies.sdk.framework.TutelaSDKService;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.w1_2;

public class ServiceStartTask implements Runnable {
    public final TutelaSDKService service;

    public ServiceStartTask(
            final TutelaSDKService service
    ) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // When w1_2.d is set, starts with the last known deployment key. Otherwise marks
            // tut_sdk_state as NOT_STARTED and calls service.stopSdkService.
            if (w1_2.d) {
                String lastKnown = PrefsStore.getLastKnownDeploymentKey(service.getApplicationContext());
                u0_2.i(
                        lastKnown,
                        service.getApplication(),
                        true
                );
            } else {
                PrefsStore2.putStringPref(service.getApplicationContext(), "tut_sdk_state", "NOT_STARTED");
                w1_2.stop(service.getApplicationContext());
                service.stopSdkService();
            }
            // Reached only when neither branch throws. Any exception leaves w1_2.started unchanged and
            // records NOT_STARTED.
            w1_2.started = true;
        } catch (Exception e) {
            service.stopSdkService();
            PrefsStore2.putStringPref(service.getApplicationContext(), "tut_sdk_state", "NOT_STARTED");
        }
    }
}
