/*
 * Holds the results of one playback or resolver run, with every numeric and text field starting at
 * a sentinel until real values are written. The no-argument constructor fills every sentinel field
 * with -16384 or its string form. The five-argument constructor takes the identifiers and result
 * code from its caller and sets the remaining measurements to -32768. That constructor and
 * updateDetails both read the detailsEnabled switch from ConfigHolder; while it is off, details
 * keeps its default text.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.Defaults;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.ResolverError;

public class PlaybackMetrics {
    public int sessionId;
    public int userId;
    public int groupId;
    public String deviceId;
    public long duration;
    public int resultCode;
    public double score;
    public int quality;
    public double minValue;
    public double maxValue;
    public double avgValue;
    public double lastValue;
    public double timeoutValue;
    public double peakValue;
    public int width;
    public int height;
    public double rate;
    public String version;
    public String details;
    public boolean active = false;
    public boolean ended = false;

    /**
     * The first block sets the same -16384 defaults as the no-argument constructor, and then the
     * arguments overwrite the identifiers and result code. Measurements, quality and version end
     * at -32768 rather than -16384. For example, new PlaybackMetrics(1, 2, 3, "d", 0).quality is
     * -32768, while new PlaybackMetrics().quality is -16384.
     */
    public PlaybackMetrics(int sessionId, int userId, int groupId, String deviceId, int resultCode) {
        quality = -16384;
        this.sessionId = -16384;
        this.userId = -16384;
        this.groupId = -16384;
        this.deviceId = "-16384";
        version = "-16384";
        this.resultCode = ResolverError.NOT_PERFORMED.getCode();
        details = Defaults.defaultDetails;
        this.sessionId = sessionId;
        this.userId = userId;
        this.groupId = groupId;
        this.deviceId = deviceId;
        this.resultCode = resultCode;
        minValue = -32768.0;
        maxValue = -32768.0;
        avgValue = -32768.0;
        lastValue = -32768.0;
        timeoutValue = -32768.0;
        peakValue = -32768.0;
        width = -32768;
        height = -32768;
        rate = -32768.0;
        duration = -32768;
        score = -32768.0;
        this.quality = -32768;
        version = "-32768";
        // With details enabled, the placeholder replaces the default text at creation and stays
        // until updateDetails writes real values.
        if (ConfigHolder.getConfig().detailsEnabled) {
            this.details = Defaults.detailsPlaceholder;
        }
    }

    public PlaybackMetrics() {
        minValue = -16384.0;
        maxValue = -16384.0;
        avgValue = -16384.0;
        lastValue = -16384.0;
        timeoutValue = -16384.0;
        peakValue = -16384.0;
        width = -16384;
        height = -16384;
        rate = -16384.0;
        duration = -16384;
        score = -16384.0;
        quality = -16384;
        sessionId = -16384;
        userId = -16384;
        groupId = -16384;
        deviceId = "-16384";
        version = "-16384";
        resultCode = ResolverError.NOT_PERFORMED.getCode();
        details = Defaults.defaultDetails;
    }

    /**
     * Does nothing while details are disabled, so details keeps whatever a constructor set.
     * Otherwise it rebuilds details as a bracketed, comma-separated list: the resolver number,
     * then the three arrays as FeatureFlags formats them. For resolver 2 the string begins with
     * "[2,".
     */
    public void updateDetails(int resolver, long[] timeouts, long[] sockets, int[] resolverSets) {
        if (!ConfigHolder.getConfig().detailsEnabled) {
            return;
        }

        // Null arrays are swapped for empty ones, so the formatters always receive an array.
        long[] safeTimeouts = (timeouts != null) ? timeouts : new long[0];
        long[] safeSockets = (sockets != null) ? sockets : new long[0];
        int[] safeSets = (resolverSets != null) ? resolverSets : new int[0];

        details = String.format("[%d,%s,%s,%s]", resolver,
                FeatureFlags.formatLongArray(safeTimeouts),
                FeatureFlags.formatLongArray(safeSockets),
                FeatureFlags.formatIntArray(safeSets));
    }
}
