/*
 * Holds a copy of throttling settings as public fields. Only the two flags are final, so they can
 * be set only by the constructors, while every other field can be changed after construction.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.SdkConfiguration;

import java.util.List;

public class ThrottleSnapshot {

    public final boolean primaryFlag;
    public final boolean secondaryFlag;
    public String carrierCode;
    public int statusCode;
    public long lastUpdateMillis;
    public int rateCount;
    public int typeCode;
    public String label;
    public List<String> tagList;
    public int minCount;
    public int maxCount;
    public int threshold;
    public int interval;
    public int retryLimit;
    public int timeout;
    public int batchSize;
    public String sourceName;
    public String targetName;
    public int priority;

    /**
     * Leaves both flags false and every other field at its Java default: null, zero or false.
     */
    public ThrottleSnapshot() {
        primaryFlag = false;
        secondaryFlag = false;
    }

    /**
     * Copies each field from the given configuration. The tag list reference is assigned directly,
     * so both objects share one list.
     */
    public ThrottleSnapshot(SdkConfiguration item) {
        primaryFlag = item.primaryFlag;
        secondaryFlag = item.secondaryFlag;
        carrierCode = item.carrierCode;
        statusCode = item.statusCode;
        lastUpdateMillis = item.lastUpdateMillis;
        rateCount = item.rateCount;
        typeCode = item.typeCode;
        label = item.label;
        minCount = item.minCount;
        maxCount = item.maxCount;
        threshold = item.threshold;
        interval = item.interval;
        retryLimit = item.retryLimit;
        timeout = item.timeout;
        batchSize = item.batchSize;
        sourceName = item.sourceName;
        targetName = item.targetName;
        priority = item.priority;
        tagList = item.tagList;
    }
}
