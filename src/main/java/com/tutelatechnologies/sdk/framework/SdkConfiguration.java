/*
 * A plain holder of one throttling entry's settings in public mutable fields, with no logic;
 * fields left unset keep Java's defaults of false, zero or null, so readers must treat those as
 * absent.
 */
package com.tutelatechnologies.sdk.framework;

import java.util.List;

/** One throttling configuration entry as the SDK receives it; ThrottleSnapshot copies it. */
public class SdkConfiguration {
    public boolean primaryFlag;
    public boolean secondaryFlag;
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
}
