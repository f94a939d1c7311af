package app.qos;

import com.tutelatechnologies.sdk.framework.QosHelper;
import com.tutelatechnologies.sdk.framework.VideoPlayback;

public class DispatchTask implements Runnable {
    public final VideoPlayback target;

    /**
     * The helper argument is not kept; run only starts playback.
     */
    public DispatchTask(QosHelper helper, VideoPlayback renderStatsListener) {
        target = renderStatsListener;
    }

    @Override
    public void run() {
        target.startPlayback();
    }
}
