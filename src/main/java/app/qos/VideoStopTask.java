/*
 * Stops a video playback when run and, if stopping throws, logs the exception and records the
 * failure on the owning helper.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.QosHelper;
import com.tutelatechnologies.sdk.framework.VideoPlayback;

public class VideoStopTask implements Runnable{
    public final VideoPlayback worker;
    public final QosHelper owner;

    public VideoStopTask(QosHelper owner, VideoPlayback worker) {
        this.owner = owner;
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            worker.stopPlayback();
        } catch (Exception e) {
            ReportLogger.log(
                    LogLevel.DEBUG.priority,
                    "TTQoSHelperFunctions",
                    "Exception while stopping video: ",
                    e
            );
            // This task only ever sets the owner's failure flag to true and never clears it, and
            // the exception is not rethrown.
            owner.stopFailed.set(true);
        }
    }
}
