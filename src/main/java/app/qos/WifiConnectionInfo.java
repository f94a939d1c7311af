/*
 * Builds a snapshot of the current Wi-Fi connection on top of ConnectionInfo2. The constructor
 * first fills every field with "not performed" defaults and stops there when the carrier is
 * UNKNOWN. Otherwise it asks WifiHelper for the WifiInfo, and for scan results when permission and
 * SDK level allow. Each field is then filled only when its SDK level and
 * FeatureFlags.collectionEnabled permit. Frequency and channel width fall back to the scan result
 * whose BSSID matches the connected one. setErrorValues replaces every field when the WifiManager
 * or the WifiInfo is unavailable.
 */
package app.qos;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.WifiChannelWidth;
import com.tutelatechnologies.sdk.framework.WifiSecurityType;
import com.tutelatechnologies.sdk.framework.WifiStandard;

import java.util.List;

public class WifiConnectionInfo extends ConnectionInfo2 {
    public String bssid;
    public int channelWidth;
    public int frequency;
    public String provisionerName;
    public int securityType;
    public String ssid;
    public int wifiStandard;

    public WifiConnectionInfo(Context context, long timestamp, CarrierType carrierType) {
        super(timestamp, carrierType, CarrierType.UNKNOWN == carrierType);
        // "-16384" marks a value that was not collected. With an UNKNOWN carrier, these defaults
        // are what the object keeps.
        String notPerformed = "-16384";
        this.bssid = notPerformed;
        this.ssid = notPerformed;
        // The local frequency stays -32768 when collection is enabled but neither WifiInfo nor a
        // matching scan result gives a positive value.
        int frequency = -32768;
        this.frequency = -32768;
        this.channelWidth = WifiChannelWidth.NOT_PERFORMED.getValue();
        this.wifiStandard = WifiStandard.NOT_PERFORMED.getValue();
        this.provisionerName = notPerformed;
        this.securityType = WifiSecurityType.NOT_PERFORMED.getValue();
        if (CarrierType.UNKNOWN == carrierType) {
            return;
        }
        WifiHelper wifiHelper = WifiHelper.getInstance(context);
        if (wifiHelper.hasWifiManager()) {
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 29 and above this needs hasPermission(context, true), and on API 23 to 28
            // hasPermission(context, false). On API 22 and below scan results are never read; for
            // example, SDK 22 gives false whatever permissions are held.
            boolean canReadScanResults = (sdkInt > 28 && FeatureFlags.hasPermission(context, true)) || (sdkInt > 22 && sdkInt < 29 && FeatureFlags.hasPermission(context, false));
            WifiInfo connectionInfo = null;
            List<ScanResult> list = null;
            // If getScanResults throws after getConnectionInfo succeeds, connectionInfo is kept
            // and list stays null, so collection continues without scan data.
            try {
                connectionInfo = wifiHelper.getConnectionInfo();
                if (canReadScanResults) {
                    list = wifiHelper.getScanResults();
                }
            } catch (WifiException e) {
                StringBuilder builder = android.support.v4.media.LogMessage.of("TUWifiManagerException failed to get WifiInfo: ");
                builder.append(e.getMessage());
                AppLogger.log(LogLevel.WARNING.severity, "TUConnection_WIFI_Info", builder.toString(), e);
            }
            if (connectionInfo == null) {
                setErrorValues();
                return;
            }
            this.bssid = ConnectionInfo.getBssid(context, connectionInfo);
            String ssid = notPerformed;
            // The SSID is read only when the device is on Wi-Fi, collection is enabled and the
            // Wi-Fi info permission is held; otherwise it stays "-16384". A null, empty or
            // "<unknown ssid>" value becomes "-32768", and a value starting with a quote is passed
            // to TextUtil.stripEnds.
            if (ConnectionInfo.isOnWifi(context, false) && FeatureFlags.collectionEnabled && ConnectionInfo.hasWifiInfoPermission(context)) {
                ssid = connectionInfo.getSSID();
                if (ssid == null || ssid.equals("") || ssid.equals("<unknown ssid>") || "<unknown ssid>".equalsIgnoreCase(ssid)) {
                    ssid = "-32768";
                } else if (ssid.startsWith("\"")) {
                    ssid = com.google.android.libraries.maps.ld.TextUtil.stripEnds(ssid, 1, 1);
                }
            }
            this.ssid = ssid;
            if (!FeatureFlags.collectionEnabled) {
                frequency = -16384;
            } else if (sdkInt >= 21 || (ConnectionInfo.hasWifiInfoPermission(context) && list != null)) {
                // The frequency reported by WifiInfo is used when it is positive on API 21 or
                // later. Otherwise the first scan result with the same BSSID and a positive
                // frequency supplies it.
                if (sdkInt < 21 || connectionInfo.getFrequency() <= 0) {
                    if (list != null && !list.isEmpty() && connectionInfo.getBSSID() != null) {
                        String bssid = connectionInfo.getBSSID();
                        for (int index = 0; index < list.size(); index++) {
                            if (bssid.equals(list.get(index).BSSID) && list.get(index).frequency > 0) {
                                frequency = list.get(index).frequency;
                                break;
                            }
                        }
                    }
                } else {
                    frequency = connectionInfo.getFrequency();
                }
            } else {
                frequency = -16384;
            }
            this.frequency = frequency;
            String currentBssid = this.bssid;
            int channelWidth;
            // Channel width can only come from scan results. It is UNKNOWN when there are no
            // results, when this.bssid is one of the two sentinel strings, or when no result's
            // BSSID matches.
            if (Build.VERSION.SDK_INT >= 23 && FeatureFlags.collectionEnabled && canReadScanResults) {
                if (list == null) {
                    channelWidth = WifiChannelWidth.UNKNOWN.getValue();
                } else if (!currentBssid.equals("-16384") && !currentBssid.equals("-32768")) {
                    // Look up the channel width of the scan result for the connected access point
                    channelWidth = WifiChannelWidth.UNKNOWN.getValue();
                    for (ScanResult result : list) {
                        if (currentBssid.equals(result.BSSID)) {
                            channelWidth = WifiChannelWidth.fromValue(result.channelWidth).getValue();
                            break;
                        }
                    }
                } else {
                    channelWidth = WifiChannelWidth.UNKNOWN.getValue();
                }
            } else {
                channelWidth = WifiChannelWidth.NOT_PERFORMED.getValue();
            }
            this.channelWidth = channelWidth;
            // The Wi-Fi standard is read only on API 30 or later, with collection enabled and the
            // device on Wi-Fi.
            this.wifiStandard = sdkInt >= 30 && FeatureFlags.collectionEnabled && ConnectionInfo.isOnWifi(context, false) ? WifiStandard.fromValue(connectionInfo.getWifiStandard()).getValue() : WifiStandard.NOT_PERFORMED.getValue();
            String provisionerName = notPerformed;
            if (context == null) {
                AppLogger.log(LogLevel.WARNING.priority, "TUConnectionInformation", "Null Context passed to getWifiProvisionerName", null);
            } else if (sdkInt > 30 && FeatureFlags.collectionEnabled) {
                try {
                    int subscriptionId = connectionInfo.getSubscriptionId();
                    if (subscriptionId != -1) {
                        provisionerName = ConnectionInfo.getSimOperatorName(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).createForSubscriptionId(subscriptionId));
                    }
                } catch (Exception e) {
                    AppLogger.reportException("TUConnectionInformation", e, "getWifiProvisionerName");
                    provisionerName = "-32768";
                }
            }
            this.provisionerName = provisionerName;
            // The security type is read only on API 31 or later with collection enabled.
            this.securityType = Build.VERSION.SDK_INT > 30 && FeatureFlags.collectionEnabled ? WifiSecurityType.fromValue(connectionInfo.getCurrentSecurityType()).getValue() : WifiSecurityType.NOT_PERFORMED.getValue();
        } else {
            // Without a WifiManager no field can be read, so every field gets its error value.
            setErrorValues();
            AppLogger.log(LogLevel.ERROR.priority, "TUConnection_WIFI_Info", "WifiManager system service could not be acquired when creating WiFi info object", null);
        }
    }

    /**
     * Marks a failed read: strings and frequency get "-32768" or -32768, the standard and security
     * type get ERROR, and channel width gets UNKNOWN. These differ from the constructor's
     * NOT_PERFORMED defaults, so a failed read can be told apart from a skipped one.
     */
    public final void setErrorValues() {
        this.bssid = "-32768";
        this.ssid = "-32768";
        this.frequency = -32768;
        this.channelWidth = WifiChannelWidth.UNKNOWN.getValue();
        this.wifiStandard = WifiStandard.ERROR.getValue();
        this.provisionerName = "-32768";
        this.securityType = WifiSecurityType.ERROR.getValue();
    }
}
