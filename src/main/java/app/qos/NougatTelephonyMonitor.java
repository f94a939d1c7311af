package app.qos;

/** The monitor for API 24 to 27, where the signal strength comes from the listener. */
public class NougatTelephonyMonitor extends TelephonyBase {
}
