package app.qos

/** The QoS SDK's manager under the name the app's wrapper imports. */
typealias TutelaSdkManager = SdkManager
