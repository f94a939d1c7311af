package app.qos;

/** The Wi-Fi scan records under the name ConnectionInfo uses; they are {@link WifiVisibilityValues}'. */
public class WifiScanResult extends WifiVisibilityValues {
}
