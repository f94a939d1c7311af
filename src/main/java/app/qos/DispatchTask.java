/*
 * Wraps a video playback object in a Runnable so that running the task, on any executor or thread,
 * starts that playback.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.QosHelper;
import com.tutelatechnologies.sdk.framework.VideoPlayback;

public class DispatchTask implements Runnable {
    public final VideoPlayback target;

    public DispatchTask(QosHelper helper, VideoPlayback playback) {
        target = playback;
    }

    @Override
    public void run() {
        target.startPlayback();
    }
}
