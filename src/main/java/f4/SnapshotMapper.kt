/*
 * Flattens collected device reports into string-keyed HashMaps, or into text, depending on the
 * kind passed to SnapshotMapper. For kind 0, map reads a TelephonyReport one group at a time and
 * writes each value under a fixed upper-case key, turning Booleans into 1 or 0. It writes some
 * groups inline and hands the rest to the add*Fields helpers, which fill the same map in place.
 * Kind 1 builds a two-key map from a UdppReport, and any other kind turns a list into a string.
 * Apart from kind the mapper keeps no state, and each call to map builds a fresh map.
 */
package f4

import androidx.appcompat.R

import e4.DataTrafficStats
import e4.DisplayNetworkType
import e4.EsimInfo
import e4.PhysicalChannelConfig
import e4.PublicIpInfo
import e4.ScreenState
import e4.SignalStrengthInfo
import e4.TelephonyReport
import e4.UdppReport
import e4.WcdmaCellInfo

import o5.Mapper

// kind selects the mapping: 0 = telephony report, 1 = UDPP report, otherwise a list rendered as text
class SnapshotMapper(
    val kind: Int
) : Mapper {

    /**
     * kind is checked on every call, and the input has to match it. A null input or an input of
     * another type makes the unchecked as cast throw; map does not return null in that case.
     * Callers therefore have to pair each kind with the matching input type.
     */
    override fun map(input: Any?): Any? = when (kind) {
        0 -> {
            val report = input as TelephonyReport
            // Values are typed Any, so only non-null values can go in through put. Values that may
            // be null go through R.color.putNullable instead.
            val m = hashMapOf<String, Any>()
            // The values in this opening block are copied from the report with no conversion or
            // default. Because a HashMap holds one value per key, a later put under a key that is
            // already present replaces the earlier value.
            m.put("_id", report.id)
            m.put("TIME", report.time)
            m.put("NAME", report.name)
            m.put("ANDROID_SDK", report.androidSdk)
            // In this opening block, androidVersion here and cellsInfo below are the only values
            // sent through putNullable. Every other value in the block goes through plain put.
            R.color.putNullable(m, "ANDROID_VRS", report.androidVersion)
            m.put("APP_VRS_CODE", report.appVersionCode)
            m.put("CLIENT_VRS_CODE", report.clientVersionCode)
            m.put("APP_VRS_CODE", report.appVersionCode)
            m.put("DC_VRS_CODE", report.dcVersionCode)
            m.put("DB_VRS_CODE", report.dbVersionCode)
            m.put("REPORT_CONFIG_REVISION", report.reportConfigRevision)
            m.put("REPORT_CONFIG_ID", report.reportConfigId)
            m.put("CONFIG_HASH", report.configHash)
            m.put("COHORT_ID", report.cohortId)
            m.put("NETWORK_CONNECTION_TYPE", report.networkConnectionType)
            R.color.putNullable(m, "CELLS_INFO", report.cellsInfo)

            // Here let is used without ?., so the block runs even when dataSettings is null. In
            // that case ds is null, every ?. chain yields null, and each key is still passed to
            // putNullable with null. The Boolean values become Ints: true gives 1, false gives 0,
            // and null stays null.
            report.dataSettings.let { ds ->
                R.color.putNullable(m, "DATA_ENABLED", ds?.dataEnabled?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "PREFERRED_NETWORK_MODE", ds?.preferredNetworkMode)
                R.color.putNullable(m, "ADAPTIVE_CONNECTIVITY_ENABLED", ds?.adaptiveConnectivityEnabled?.let { if (it) 1 else 0 })
            }

            report.serviceState.let { ss ->
                R.color.putNullable(m, "SS_IS_MANUAL", ss?.let { if (it.isManual) 1 else 0 })
                R.color.putNullable(m, "SS_OPERATOR_ALPHA_LNG", ss?.operatorAlphaLong)
                R.color.putNullable(m, "SS_OPERATOR_NUM", ss?.operatorNumeric)
                R.color.putNullable(m, "SS_ROAMING", ss?.let { if (it.roaming) 1 else 0 })
                R.color.putNullable(m, "SS_STATE", ss?.state)
                R.color.putNullable(m, "SS_IS_USING_CARRIER_AGGREGATION", ss?.isUsingCarrierAggregation?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SS_STRING_VALUE", ss?.stringValue)
                R.color.putNullable(m, "SS_CELL_BANDWIDTHS", ss?.cellBandwidths)
                R.color.putNullable(m, "SS_UPDATE_TIME", ss?.updateTime)
                R.color.putNullable(m, "NETWORK_REGISTRATION_INFO", ss?.networkRegistrationInfo)
            }

            // The permission values skip the 1/0 conversion and reach the map in whatever type
            // permissionStatus holds them.
            report.permissionStatus.let { pm ->
                R.color.putNullable(m, "PM_READ_PHONE_STATE", pm?.readPhoneState)
                R.color.putNullable(m, "PM_ACCESS_FINE_LOCATION", pm?.accessFineLocation)
                R.color.putNullable(m, "PM_ACCESS_COARSE_LOCATION", pm?.accessCoarseLocation)
                R.color.putNullable(m, "PM_ACCESS_BACKGROUND_LOCATION", pm?.accessBackgroundLocation)
            }

            // Unlike the groups that use plain let, ?.let skips this whole block when location is
            // null. No location key is then passed to putNullable at all.
            report.location?.let { loc ->
                // Location is only reported when both coordinates are known
                if (loc.latitude != null && loc.longitude != null) {
                    // For example, with latitude 12.5 and longitude null, none of these nine
                    // putNullable calls runs, even when altitude or accuracy is known.
                    R.color.putNullable(m, "ALTITUDE", loc.altitude)
                    R.color.putNullable(m, "LATITUDE", loc.latitude)
                    R.color.putNullable(m, "LONGITUDE", loc.longitude)
                    R.color.putNullable(m, "LOC_ACCURACY", loc.accuracy)
                    R.color.putNullable(m, "LOC_AGE", loc.age)
                    // mockingEnabled true gives 1, false gives 0, and null is passed on as null.
                    R.color.putNullable(m, "LOC_MOCKING_ENABLED", loc.mockingEnabled?.let { if (it) 1 else 0 })
                    R.color.putNullable(m, "LOC_SPEED", loc.speed)
                    R.color.putNullable(m, "LOC_TIME", loc.time)
                    R.color.putNullable(m, "LOC_PROVIDER", loc.provider)
                }
            }

            // Because of ?.let, LOC_ENABLED is handled only when locationSettings is present. A
            // present settings object with a null locationEnabled still passes null.
            report.locationSettings?.let { loc ->
                R.color.putNullable(m, "LOC_ENABLED", loc.locationEnabled?.let { if (it) 1 else 0 })
            }

            // Only the isDataSim, isDefaultSim, isSmsSim, isVoiceSim and isEmbedded flags become
            // 1/0. dataRoaming, the ids, the slot index and the card id keep their own types.
            // SB_NETWORK_ID is a different key from the NETWORK_ID written in the call and data
            // group.
            report.subscription.let { sb ->
                R.color.putNullable(m, "SB_ACTIVE_COUNT", sb?.activeCount)
                R.color.putNullable(m, "SB_CARRIER_NAME", sb?.carrierName)
                R.color.putNullable(m, "SB_DATA_ROAMING", sb?.dataRoaming)
                R.color.putNullable(m, "SB_DISPLAY_NAME", sb?.displayName)
                R.color.putNullable(m, "SB_ID", sb?.id)
                R.color.putNullable(m, "SB_IS_DATA_SIM", sb?.isDataSim?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SB_IS_DEFAULT_SIM", sb?.isDefaultSim?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SB_IS_SMS_SIM", sb?.isSmsSim?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SB_IS_VOICE_SIM", sb?.isVoiceSim?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SB_MCCMNC_LIST", sb?.mccMncList)
                R.color.putNullable(m, "SB_NETWORK_ID", sb?.networkId)
                R.color.putNullable(m, "SB_SLOT_INDEX", sb?.slotIndex)
                R.color.putNullable(m, "SB_CARD_ID", sb?.cardId)
                R.color.putNullable(m, "SB_IS_EMBEDDED", sb?.isEmbedded?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "SB_ACTIVE_DATA_ID", sb?.activeDataId)
            }

            // networkType and voiceNetworkType go under keys ending in _INT. These are separate
            // from DISPLAY_NETWORK_TYPE_INT, which addNetworkTypeFields later fills from
            // displayNetworkType. dataDisabledReasons is passed unconverted.
            report.callAndDataState.let { st ->
                R.color.putNullable(m, "CALL_STATE", st?.callState)
                R.color.putNullable(m, "DATA_ACTIVITY", st?.dataActivity)
                R.color.putNullable(m, "DATA_STATE", st?.dataState)
                R.color.putNullable(m, "IS_NETWORK_ROAMING", st?.isNetworkRoaming?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "CAPABILITY_SLICING_SUPPORTED", st?.capabilitySlicingSupported?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NETWORK_ID", st?.networkId)
                R.color.putNullable(m, "NETWORK_ID_SIM", st?.networkIdSim)
                R.color.putNullable(m, "NETWORK_NAME", st?.networkName)
                R.color.putNullable(m, "NETWORK_NAME_SIM", st?.networkNameSim)
                R.color.putNullable(m, "NETWORK_TYPE_INT", st?.networkType)
                R.color.putNullable(m, "VOICE_NETWORK_TYPE_INT", st?.voiceNetworkType)
                R.color.putNullable(m, "ACTIVE_MODEM_COUNT", st?.activeModemCount)
                R.color.putNullable(m, "SUPPORTED_MODEM_COUNT", st?.supportedModemCount)
                R.color.putNullable(m, "IS_DATA_CAPABLE", st?.isDataCapable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "IS_DATA_CONNECTION_ALLOWED", st?.isDataConnectionAllowed?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "DATA_DISABLED_REASONS", st?.dataDisabledReasons)
            }

            // Four standby flags become 1/0. appStandbyBucket is passed as is, so a missing
            // appStandby object gives null for all five keys.
            report.appStandby.let { st ->
                R.color.putNullable(m, "IS_APP_INACTIVE", st?.isAppInactive?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "FOREGROUND_APP_PROCESS", st?.foregroundAppProcess?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "IS_DEVICE_IDLE", st?.isDeviceIdle?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "IS_POWER_SAVE_MODE", st?.isPowerSaveMode?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "APP_STANDBY_BUCKET", st?.appStandbyBucket)
            }

            // experimental is passed as one value without being split into separate keys.
            R.color.putNullable(m, "EXPERIMENTAL", report.experimental)

            // hiddenSsid, is80211mc, isPasspoint and wifiOn become 1/0, and the rest keep their
            // types. WIFI_ON is the one key in this group that has no WF_ prefix, so code that
            // selects Wi-Fi keys by prefix will miss it.
            report.wifi.let { wf ->
                R.color.putNullable(m, "WF_BSSID", wf?.bssid)
                R.color.putNullable(m, "WF_FREQ", wf?.frequency)
                R.color.putNullable(m, "WF_SSID", wf?.ssid)
                R.color.putNullable(m, "WF_HIDDEN_SSID", wf?.hiddenSsid?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "WF_LINK_SPD", wf?.linkSpeed)
                R.color.putNullable(m, "WF_RSSI", wf?.rssi)
                R.color.putNullable(m, "WF_IP", wf?.ip)
                R.color.putNullable(m, "WF_SUPPLICANT_STATE", wf?.supplicantState)
                R.color.putNullable(m, "WF_CAPABILITIES", wf?.capabilities)
                R.color.putNullable(m, "WF_CENTER_FQ_0", wf?.centerFrequency0)
                R.color.putNullable(m, "WF_CENTER_FQ_1", wf?.centerFrequency1)
                R.color.putNullable(m, "WF_CHANNEL_WD", wf?.channelWidth)
                R.color.putNullable(m, "WF_FQ", wf?.fq)
                R.color.putNullable(m, "WF_80211MC", wf?.is80211mc?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "WF_PASSPOINT", wf?.isPasspoint?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "WF_LEVEL", wf?.level)
                R.color.putNullable(m, "WF_OPERATOR_NAME", wf?.operatorName)
                R.color.putNullable(m, "WF_VENUE_NAME", wf?.venueName)
                R.color.putNullable(m, "WF_SCAN_AGE", wf?.scanAge)
                R.color.putNullable(m, "WIFI_ON", wf?.wifiOn?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "WF_STANDARD", wf?.standard)
                R.color.putNullable(m, "WF_SUBSCRIPTION_ID", wf?.subscriptionId)
            }

            // All seven DHCP values are passed unconverted. A null dhcp object gives null for each
            // of them.
            report.dhcp.let { dh ->
                R.color.putNullable(m, "DHCP_DNS1", dh?.dns1)
                R.color.putNullable(m, "DHCP_DNS2", dh?.dns2)
                R.color.putNullable(m, "DHCP_GATEWAY", dh?.gateway)
                R.color.putNullable(m, "DHCP_IP", dh?.ip)
                R.color.putNullable(m, "DHCP_LEASE_DUR", dh?.leaseDuration)
                R.color.putNullable(m, "DHCP_NETMASK", dh?.netmask)
                R.color.putNullable(m, "DHCP_SERVER_ADDR", dh?.serverAddress)
            }

            // Every NC_IS_ flag becomes 1/0; for example, isNotMetered false gives 0. The two
            // bandwidth values at the end are passed unchanged as numbers.
            report.networkCapabilities.let { nc ->
                R.color.putNullable(m, "NC_IS_CAPTIVE_PORTAL", nc?.isCaptivePortal?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_CBS_AVAILABLE", nc?.isCbsAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_DUN_AVAILABLE", nc?.isDunAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_EIMS_AVAILABLE", nc?.isEimsAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_FOREGROUND_APPS", nc?.isForegroundApps?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_FOTA_AVAILABLE", nc?.isFotaAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_IA_AVAILABLE", nc?.isIaAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_IMS_AVAILABLE", nc?.isImsAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_INTERNET_AVAILABLE", nc?.isInternetAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_MMS_AVAILABLE", nc?.isMmsAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_RCS_AVAILABLE", nc?.isRcsAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_SUPL_AVAILABLE", nc?.isSuplAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_WIFI_P2P_AVAILABLE", nc?.isWifiP2pAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_XCAP_AVAILABLE", nc?.isXcapAvailable?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_CONGESTED", nc?.isNotCongested?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_METERED", nc?.isNotMetered?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_RESTRICTED", nc?.isNotRestricted?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_ROAMING", nc?.isNotRoaming?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_SUSPENDED", nc?.isNotSuspended?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_NOT_VPN", nc?.isNotVpn?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRUSTED", nc?.isTrusted?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_VALIDATED", nc?.isValidated?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_BLUETOOTH", nc?.isTransportBluetooth?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_CELLULAR", nc?.isTransportCellular?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_ETHERNET", nc?.isTransportEthernet?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_LOWPAN", nc?.isTransportLowpan?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_VPN", nc?.isTransportVpn?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_WIFI", nc?.isTransportWifi?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_TRANSPORT_WIFI_AWARE", nc?.isTransportWifiAware?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_UPSTREAM_BANDWIDTH_KBPS", nc?.upstreamBandwidthKbps)
                R.color.putNullable(m, "NC_DOWNSTREAM_BANDWIDTH_KBPS", nc?.downstreamBandwidthKbps)
                R.color.putNullable(m, "NC_IS_NETWORK_ENTERPRISE", nc?.isNetworkEnterprise?.let { if (it) 1 else 0 })
                R.color.putNullable(m, "NC_IS_CONNECTED_TO_HEAD_UNIT", nc?.isConnectedToHeadUnit?.let { if (it) 1 else 0 })
            }

            // Only present is converted to 1/0. Level and scale are stored separately, and no
            // percentage is worked out from them here.
            report.battery.let { bt ->
                R.color.putNullable(m, "BT_LEVEL", bt?.level)
                R.color.putNullable(m, "BT_SCALE", bt?.scale)
                R.color.putNullable(m, "BT_HEALTH", bt?.health)
                R.color.putNullable(m, "BT_PLUGGED", bt?.plugged)
                R.color.putNullable(m, "BT_STATUS", bt?.status)
                R.color.putNullable(m, "BT_TECH", bt?.technology)
                R.color.putNullable(m, "BT_TEMP", bt?.temperature)
                R.color.putNullable(m, "BT_VOLT", bt?.voltage)
                R.color.putNullable(m, "BT_PRESENT", bt?.present?.let { if (it) 1 else 0 })
            }

            // Both the GSM_ identity keys and the CS_GSM_ signal keys are read from the same
            // gsmCell object.
            report.gsmCell.let { gs ->
                R.color.putNullable(m, "GSM_CID", gs?.cid)
                R.color.putNullable(m, "GSM_LAC", gs?.lac)
                R.color.putNullable(m, "GSM_MCC", gs?.mcc)
                R.color.putNullable(m, "GSM_MNC", gs?.mnc)
                R.color.putNullable(m, "GSM_ARFCN", gs?.arfcn)
                R.color.putNullable(m, "GSM_BSIC", gs?.bsic)
                R.color.putNullable(m, "CS_GSM_ASU", gs?.asu)
                R.color.putNullable(m, "CS_GSM_DBM", gs?.dbm)
                R.color.putNullable(m, "CS_GSM_LEVEL", gs?.level)
            }

            // CS_LTE_RSRQ and CS_LTE_RSSNR come from lteCell. LTE_RSRQ and LTE_RSSNR come from
            // lteSignal further down, so the two sources end up under separate keys.
            report.lteCell.let { lt ->
                R.color.putNullable(m, "LTE_CI", lt?.ci)
                R.color.putNullable(m, "LTE_PCI", lt?.pci)
                R.color.putNullable(m, "LTE_TAC", lt?.tac)
                R.color.putNullable(m, "LTE_MCC", lt?.mcc)
                R.color.putNullable(m, "LTE_MNC", lt?.mnc)
                R.color.putNullable(m, "LTE_EARFCN", lt?.earfcn)
                R.color.putNullable(m, "CS_LTE_ASU", lt?.asu)
                R.color.putNullable(m, "CS_LTE_RSRQ", lt?.rsrq)
                R.color.putNullable(m, "CS_LTE_RSSNR", lt?.rssnr)
                R.color.putNullable(m, "CS_LTE_DBM", lt?.dbm)
                R.color.putNullable(m, "CS_LTE_LEVEL", lt?.level)
                R.color.putNullable(m, "CS_LTE_TIMING_ADVANCE", lt?.timingAdvance)
                R.color.putNullable(m, "LTE_CI_CONNECTION_STATUS", lt?.connectionStatus)
            }

            // The CS_CDMA_ and CS_EVDO_ keys are read from cdmaCell. addSignalFields writes the
            // unprefixed CDMA_DBM, CDMA_ECIO, EVDO_DBM, EVDO_ECIO and EVDO_SNR keys from
            // signalStrength instead.
            report.cdmaCell.let { cd ->
                R.color.putNullable(m, "CDMA_BSID", cd?.bsid)
                R.color.putNullable(m, "CDMA_SYS_ID", cd?.systemId)
                R.color.putNullable(m, "CDMA_NET_ID", cd?.networkId)
                R.color.putNullable(m, "CDMA_LAT", cd?.latitude)
                R.color.putNullable(m, "CDMA_LNG", cd?.longitude)
                R.color.putNullable(m, "CS_CDMA_ASU", cd?.cdmaAsu)
                R.color.putNullable(m, "CS_CDMA_DBM", cd?.cdmaDbm)
                R.color.putNullable(m, "CS_CDMA_ECIO", cd?.cdmaEcio)
                R.color.putNullable(m, "CS_CDMA_LEVEL", cd?.cdmaLevel)
                R.color.putNullable(m, "CS_EVDO_DBM", cd?.evdoDbm)
                R.color.putNullable(m, "CS_EVDO_ECIO", cd?.evdoEcio)
                R.color.putNullable(m, "CS_EVDO_LEVEL", cd?.evdoLevel)
                R.color.putNullable(m, "CS_EVDO_SNR", cd?.evdoSnr)
            }

            // The WCDMA group is filled by a helper in the same way as the inline groups. A null
            // wcdmaCell still sends every WCDMA key to putNullable with null.
            addWcdmaFields(report.wcdmaCell, m)

            // All four carrier values are passed unconverted.
            report.simCarrier.let { sc ->
                R.color.putNullable(m, "SIM_CARRIER_ID", sc?.carrierId)
                R.color.putNullable(m, "SIM_CARRIER_NAME", sc?.carrierName)
                R.color.putNullable(m, "SIM_SPECIFIC_CARRIER_ID", sc?.specificCarrierId)
                R.color.putNullable(m, "SIM_SPECIFIC_CARRIER_NAME", sc?.specificCarrierName)
            }

            // The four LTE signal values are passed unconverted, and a null lteSignal gives null
            // for each of them.
            report.lteSignal.let { sg ->
                R.color.putNullable(m, "LTE_RSRP", sg?.rsrp)
                R.color.putNullable(m, "LTE_RSRQ", sg?.rsrq)
                R.color.putNullable(m, "LTE_RSSNR", sg?.rssnr)
                R.color.putNullable(m, "LTE_CQI", sg?.cqi)
            }

            // Each helper gets its nullable group and this same map and adds its keys in place. A
            // HashMap has no iteration order, so the order of these calls only matters if two of
            // them write the same key.
            addScreenFields(report.screenState, m)
            addEsimFields(report.esim, m)
            addSignalFields(report.signalStrength, m)
            addNetworkTypeFields(report.displayNetworkType, m)
            addPublicIpFields(report.publicIp, m)
            addDataTrafficFields(report.dataTraffic, m)
            addPhysicalChannelFields(report.physicalChannelConfig, m)

            // These two values are read directly from the report, outside any group, and sent
            // through putNullable.
            R.color.putNullable(m, "ELAPSED_REAL_TIME", report.elapsedRealTime)
            R.color.putNullable(m, "AUDIO_MODE", report.audioMode)

            // The map is the last expression of the branch, so it is what map returns for kind 0.
            m
        }
        // The plain put calls inside apply type-check only because testName and events are not
        // nullable. events is stored whole and is not turned into text by listToString.
        1 -> {
            val report = input as UdppReport
            hashMapOf<String, Any>().apply {
                put("UDPP_TEST_NAME", report.testName)
                put("UDPP_EVENTS", report.events)
            }
        }
        else -> listToString(input as List<Any>)
    }

    /**
     * The helper returns nothing and writes into the caller's map. When info is null, all nine
     * keys are passed to putNullable with null.
     */
    fun addWcdmaFields(info: WcdmaCellInfo?, m: HashMap<String, Any>) {
        R.color.putNullable(m, "WCDMA_CID", info?.cid)
        R.color.putNullable(m, "WCDMA_LAC", info?.lac)
        R.color.putNullable(m, "WCDMA_MCC", info?.mcc)
        R.color.putNullable(m, "WCDMA_MNC", info?.mnc)
        R.color.putNullable(m, "WCDMA_PSC", info?.psc)
        R.color.putNullable(m, "WCDMA_UARFCN", info?.uarfcn)
        R.color.putNullable(m, "CS_WCDMA_ASU", info?.asu)
        R.color.putNullable(m, "CS_WCDMA_DBM", info?.dbm)
        R.color.putNullable(m, "CS_WCDMA_LEVEL", info?.level)
    }

    /**
     * The delta and total counters are copied as they arrive in traffic, and none of them is
     * worked out here. DT_DELTA_INTERVAL is stored next to the deltas, and no rate is derived from
     * it.
     */
    fun addDataTrafficFields(
        traffic: DataTrafficStats?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "DT_DELTA_TX_BYTES_WIFI", traffic?.deltaTxBytesWifi)
        R.color.putNullable(m, "DT_DELTA_RX_BYTES_WIFI", traffic?.deltaRxBytesWifi)
        R.color.putNullable(m, "DT_DELTA_TX_BYTES_CELL", traffic?.deltaTxBytesCell)
        R.color.putNullable(m, "DT_DELTA_RX_BYTES_CELL", traffic?.deltaRxBytesCell)
        R.color.putNullable(m, "DT_DELTA_INTERVAL", traffic?.deltaInterval)
        R.color.putNullable(m, "DT_DELTA_TX_DROPS_WIFI", traffic?.deltaTxDropsWifi)
        R.color.putNullable(m, "DT_DELTA_TX_PACKETS_WIFI", traffic?.deltaTxPacketsWifi)
        R.color.putNullable(m, "DT_DELTA_TX_DROPS_CELL", traffic?.deltaTxDropsCell)
        R.color.putNullable(m, "DT_DELTA_TX_PACKETS_CELL", traffic?.deltaTxPacketsCell)
        R.color.putNullable(m, "DT_DELTA_RX_DROPS_WIFI", traffic?.deltaRxDropsWifi)
        R.color.putNullable(m, "DT_DELTA_RX_PACKETS_WIFI", traffic?.deltaRxPacketsWifi)
        R.color.putNullable(m, "DT_DELTA_RX_DROPS_CELL", traffic?.deltaRxDropsCell)
        R.color.putNullable(m, "DT_DELTA_RX_PACKETS_CELL", traffic?.deltaRxPacketsCell)
        R.color.putNullable(m, "DT_TOT_TX_DROPS_WIFI", traffic?.totalTxDropsWifi)
        R.color.putNullable(m, "DT_TOT_TX_PACKETS_WIFI", traffic?.totalTxPacketsWifi)
        R.color.putNullable(m, "DT_TOT_TX_DROPS_CELL", traffic?.totalTxDropsCell)
        R.color.putNullable(m, "DT_TOT_TX_PACKETS_CELL", traffic?.totalTxPacketsCell)
        R.color.putNullable(m, "DT_TOT_RX_DROPS_WIFI", traffic?.totalRxDropsWifi)
        R.color.putNullable(m, "DT_TOT_RX_PACKETS_WIFI", traffic?.totalRxPacketsWifi)
        R.color.putNullable(m, "DT_TOT_RX_DROPS_CELL", traffic?.totalRxDropsCell)
        R.color.putNullable(m, "DT_TOT_RX_PACKETS_CELL", traffic?.totalRxPacketsCell)
        R.color.putNullable(m, "DT_TOT_RX_BYTES_CELL", traffic?.totalRxBytesCell)
        R.color.putNullable(m, "DT_TOT_RX_BYTES_WIFI", traffic?.totalRxBytesWifi)
        R.color.putNullable(m, "DT_TOT_TX_BYTES_CELL", traffic?.totalTxBytesCell)
        R.color.putNullable(m, "DT_TOT_TX_BYTES_WIFI", traffic?.totalTxBytesWifi)
    }

    /**
     * Only enabled is turned into 1/0. osVersion and cardIdForDefaultEuicc keep their own types.
     */
    fun addEsimFields(
        esim: EsimInfo?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "IS_ESIM_ENABLED", esim?.enabled?.let { if (it) 1 else 0 })
        R.color.putNullable(m, "ESIM_OS_VERSION", esim?.osVersion)
        R.color.putNullable(m, "ESIM_CARD_ID_FOR_DEFAULT_EUICC", esim?.cardIdForDefaultEuicc)
    }

    /**
     * lastPublicIps is stored whole next to the single last IP and its timestamp, and is not
     * turned into text here.
     */
    fun addPublicIpFields(
        ip: PublicIpInfo?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "LAST_PUBLIC_IP", ip?.lastPublicIp)
        R.color.putNullable(m, "LAST_PUBLIC_IP_TIMESTAMP", ip?.lastPublicIpTimestamp)
        R.color.putNullable(m, "LAST_PUBLIC_IPS", ip?.lastPublicIps)
    }

    /**
     * Each flag is converted separately. For example, a screen that is on and locked gives
     * SCREEN_ON 1 and SCREEN_LOCKED 1, and a null scr gives null for both.
     */
    fun addScreenFields(
        scr: ScreenState?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "SCREEN_ON", scr?.screenOn?.let { if (it) 1 else 0 })
        R.color.putNullable(m, "SCREEN_LOCKED", scr?.screenLocked?.let { if (it) 1 else 0 })
    }

    /**
     * These nine values are passed unconverted. SIGNAL_STRENGTH_TIME comes from sig.time and is
     * separate from the time keys of other groups.
     */
    fun addSignalFields(
        sig: SignalStrengthInfo?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "GSM_SIGNAL_STRENGTH", sig?.gsmSignalStrength)
        R.color.putNullable(m, "GSM_BIT_ERROR_RATE", sig?.gsmBitErrorRate)
        R.color.putNullable(m, "CDMA_DBM", sig?.cdmaDbm)
        R.color.putNullable(m, "CDMA_ECIO", sig?.cdmaEcio)
        R.color.putNullable(m, "EVDO_DBM", sig?.evdoDbm)
        R.color.putNullable(m, "EVDO_ECIO", sig?.evdoEcio)
        R.color.putNullable(m, "EVDO_SNR", sig?.evdoSnr)
        R.color.putNullable(m, "SIGNAL_STRENGTH_STRING", sig?.signalStrengthString)
        R.color.putNullable(m, "SIGNAL_STRENGTH_TIME", sig?.time)
    }

    /**
     * The display type, the override type and the update time are stored as they arrive.
     */
    fun addNetworkTypeFields(
        nt: DisplayNetworkType?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "DISPLAY_NETWORK_TYPE_INT", nt?.networkType)
        R.color.putNullable(m, "DISPLAY_OVERRIDE_NETWORK_TYPE_INT", nt?.overrideNetworkType)
        R.color.putNullable(m, "DISPLAY_NETWORK_TYPE_UPDATE_TIME", nt?.updateTime)
    }

    /**
     * The physical channel config is stored as one string with its timestamp and is not broken
     * down into fields.
     */
    fun addPhysicalChannelFields(
        pc: PhysicalChannelConfig?,
        m: HashMap<String, Any>
    ) {
        R.color.putNullable(m, "PHYSICAL_CHANNEL_CONFIG_STRING", pc?.configString)
        R.color.putNullable(m, "PHYSICAL_CHANNEL_CONFIG_TIMESTAMP", pc?.timestamp)
    }

    /**
     * Each element is converted with its own toString, and then the list's toString joins the
     * results. For example, listOf(1, "x") gives "[1, x]", and an empty list gives "[]".
     */
    fun listToString(items: List<Any>): String = items.map(Any::toString).toString()
}
