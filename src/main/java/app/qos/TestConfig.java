/*
 * Holds the fixed parameters of one network test: URL lists, timing samples, counts, sizes,
 * timestamps, and device and network labels. The constructor stores every argument as given except
 * the two interval values, which are capped, and isContinuousTest groups three TestType values.
 */
package app.qos;

import java.util.ArrayList;

import org.json.JSONObject;

import com.tutelatechnologies.sdk.framework.TestType;

public class TestConfig {
    /**
     * Defaults that survive when the constructor's argument exceeds its cap.
     */
    public int serverResponseInterval = 1;
    public int throughputInterval = 20;
    /**
     * Created fresh for each instance; it is not a constructor argument and is not final, so it
     * can be replaced.
     */
    public ThrottleSnapshot tracker = new ThrottleSnapshot();

    /**
     * The lists are stored by reference, so later changes made by the caller show through this
     * object.
     */
    public final ArrayList<String> serverUrls;
    public final ArrayList<String> responseUrls;
    public final ArrayList<String> throughputUrls;
    public final ArrayList<Double[]> timingSamples;
    public final ArrayList<Integer> intValues;
    public final TestType testType;
    public final int sampleCount;
    public final int batchSize;
    public final long startTime;
    public final long endTime;
    public final String label;
    public final JSONObject metadata;
    public final String sessionId;
    public final String networkType;
    public final String carrier;
    public final String deviceModel;
    public final int pingCount;
    public final int downloadSize;
    public final int uploadSize;
    public final int pollInterval;
    public final int timeout;
    public final int port;
    public final int priority;
    public final int flags;

    public TestConfig(ArrayList<String> serverUrls, ArrayList<String> responseUrls, ArrayList<String> throughputUrls, ArrayList<Double[]> timingSamples, ArrayList<Integer> intValues, TestType testType, int sampleCount, int batchSize, long startTime, long endTime, String label, JSONObject metadata, String sessionId, String networkType, String carrier, String deviceModel, int serverResponseInterval, int throughputInterval, int pingCount, int downloadSize, int uploadSize, int pollInterval, int timeout, int port, int priority, int flags) {
        this.serverUrls = serverUrls;
        this.responseUrls = responseUrls;
        this.throughputUrls = throughputUrls;
        this.timingSamples = timingSamples;
        this.intValues = intValues;
        this.testType = testType;
        this.sampleCount = sampleCount;
        this.batchSize = batchSize;
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        this.metadata = metadata;
        this.sessionId = sessionId;
        this.networkType = networkType;
        this.carrier = carrier;
        this.deviceModel = deviceModel;
        this.pingCount = pingCount;
        this.downloadSize = downloadSize;
        this.uploadSize = uploadSize;
        this.pollInterval = pollInterval;
        this.timeout = timeout;
        this.port = port;
        // Values above the cap are dropped, not clamped: 300 leaves the default 20, while 255 is
        // kept; zero and negative values pass through.
        if (throughputInterval <= 255) {
            this.throughputInterval = throughputInterval;
        }
        // Same rule with cap 500 and default 1.
        if (serverResponseInterval <= 500) {
            this.serverResponseInterval = serverResponseInterval;
        }
        this.priority = priority;
        this.flags = flags;
    }

    public boolean isContinuousTest() {
        // True only for the three continuous variants; a null testType gives false.
        return this.testType == TestType.CONTINUOUS_TEST || this.testType == TestType.CONTINUOUS_TEST_100_50 || this.testType == TestType.CONTINUOUS_TEST_1000_50;
    }
}
