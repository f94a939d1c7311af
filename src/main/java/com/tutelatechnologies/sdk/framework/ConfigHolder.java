package com.tutelatechnologies.sdk.framework;

/**
 * The QoS SDK's shared runtime state.
 */
public class ConfigHolder {
    public static volatile boolean archivingInProgress;
}
