/*
 * Drives periodic data collection from counters and intervals shared as static fields of u0_2.
 * Each tick wraps any counter that reached 2147483646. It then schedules at most one of
 * throughput, server-response or passive collection, in that priority order, when that counter is
 * a multiple of its interval. Video is checked separately, and all four counters are then
 * incremented whatever the enabled flags.
 */
package app.qos;

import java.util.TimerTask;

import com.tutelatechnologies.sdk.framework.SdkUtils;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.SdkEvent;
import com.tutelatechnologies.sdk.framework.ConfigHolder;

public class CollectionTask extends TimerTask {
    public final boolean throughputEnabled;
    public final boolean serverResponseEnabled;
    public final boolean passiveEnabled;
    public final boolean videoEnabled;

    public CollectionTask(boolean throughputEnabled, boolean serverResponseEnabled, boolean passiveEnabled, boolean videoEnabled) {
        this.throughputEnabled = throughputEnabled;
        this.serverResponseEnabled = serverResponseEnabled;
        this.passiveEnabled = passiveEnabled;
        this.videoEnabled = videoEnabled;
    }

    @Override
    public void run() {
        // A zero interval makes a modulo throw ArithmeticException, which the catch logs, and that
        // tick's increments are skipped.
        try {
            // Reset counters!
            if (u0_2.throughputCount == 2147483646) {
                // Wrapping one below Integer.MAX_VALUE keeps the later increment from overflowing;
                // 0 is a multiple of any interval, so a wrapped counter is due on this same tick.
                u0_2.throughputCount = 0;
            }
            if (u0_2.serverResponseCount == 2147483646) {
                u0_2.serverResponseCount = 0;
            }
            if (u0_2.videoCount == 2147483646) {
                u0_2.videoCount = 0;
            }
            if (u0_2.passiveCount == 2147483646) {
                u0_2.passiveCount = 0;
            }

            // Run Collection based on intervals!
            if (this.throughputEnabled && u0_2.throughputCount % u0_2.throughputInterval == 0) {
                // The interval is replaced first and the counter set to it, so after the increment
                // it fires one full interval later. For example, with an interval of 3 the counter
                // goes 3, 4, 5, then fires at 6.
                u0_2.throughputInterval = SdkUtils.randomInRange(ConfigHolder.getConfig().throughputMin, ConfigHolder.getConfig().throughputMax);
                u0_2.throughputCount = u0_2.throughputInterval;
                u0_2.scheduleCollection(true, false, 0L, SdkEvent.OnThroughputTimer);
            } else if (this.serverResponseEnabled && u0_2.serverResponseCount % u0_2.serverResponseInterval == 0) {
                u0_2.serverResponseInterval = SdkUtils.randomInRange(ConfigHolder.getConfig().serverResponseMin, ConfigHolder.getConfig().serverResponseMax);
                u0_2.serverResponseCount = u0_2.serverResponseInterval;
                u0_2.scheduleCollection(false, false, 0L, SdkEvent.OnServerResponseTimer);
            } else if (this.passiveEnabled && u0_2.passiveCount % u0_2.passiveInterval == 0) {
                u0_2.passiveInterval = SdkUtils.randomInRange(ConfigHolder.getConfig().passiveMin, ConfigHolder.getConfig().passiveMax);
                u0_2.passiveCount = u0_2.passiveInterval;
                u0_2.scheduleCollection(false, false, 0L, SdkEvent.OnPassiveTimer);
            }
            // Video keeps its current interval and is checked even when another collection fired,
            // so two schedules can start in one tick.
            if (this.videoEnabled && u0_2.videoCount % u0_2.videoInterval == 0) {
                u0_2.videoCount = u0_2.videoInterval;
                u0_2.scheduleCollection(false, true, 0L, SdkEvent.VideoStart);
            }

            // Increment Counters!
            ++u0_2.throughputCount;
            ++u0_2.serverResponseCount;
            ++u0_2.videoCount;
            ++u0_2.passiveCount;
        } catch (Exception e) {
            // Catching keeps an exception out of run(), where it would cancel the Timer thread and
            // every later tick.
            Log2.error("AutomatedCollection", "Error inside data collection loop", e);
        }
    }
}
