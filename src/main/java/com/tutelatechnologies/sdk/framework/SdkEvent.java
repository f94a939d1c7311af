/*
 * Names the triggers of collections and exports; u0_2.onEvent queues an export only for OnExport
 * and only logs the rest.
 */
package com.tutelatechnologies.sdk.framework;

/** What sets a collection or an export going. */
public enum SdkEvent {
    OnStart,
    OnServiceStart,
    ConnectionChange,
    ConnectionEnd,
    ExportStart,
    OnArchive,
    OnExport,
    OnPassiveTimer,
    OnServerResponseTimer,
    OnThroughputTimer,
    VideoStart
}
