/*
 * Describes one telephony report as an immutable data class. Thirteen constructor values have no
 * default and must always be given, while every other part is nullable and defaults to null, so a
 * report is built with named arguments and only the parts a caller has. The nested types group
 * related readings and appear only as fields of this report. The generated equals and hashCode
 * cover every part, so two reports are equal only when all nested values match. A null part or
 * field means it was never set, which is not the same as false or zero.
 */
package e4

/** One telephony report: its fixed columns and its optional parts. */
data class TelephonyReport(
    val id: Long,
    val time: Long,
    val name: String,
    val androidSdk: Int,
    val androidVersion: String? = null,
    val appVersionCode: Int,
    val clientVersionCode: Int,
    val dcVersionCode: Int,
    val dbVersionCode: Int,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val cohortId: String,
    val networkConnectionType: Int,
    val cellsInfo: String? = null,
    val dataSettings: DataSettings? = null,
    val serviceState: ServiceState? = null,
    val permissionStatus: PermissionStatus? = null,
    val location: Location? = null,
    val locationSettings: LocationSettings? = null,
    val subscription: Subscription? = null,
    val callAndDataState: CallAndDataState? = null,
    val appStandby: AppStandby? = null,
    val experimental: String? = null,
    val wifi: Wifi? = null,
    val dhcp: Dhcp? = null,
    val networkCapabilities: NetworkCapabilities? = null,
    val battery: Battery? = null,
    val gsmCell: GsmCell? = null,
    val lteCell: LteCell? = null,
    val cdmaCell: CdmaCell? = null,
    val wcdmaCell: WcdmaCellInfo? = null,
    val simCarrier: SimCarrier? = null,
    val lteSignal: LteSignal? = null,
    val screenState: ScreenState? = null,
    val esim: EsimInfo? = null,
    val signalStrength: SignalStrengthInfo? = null,
    val displayNetworkType: DisplayNetworkType? = null,
    val publicIp: PublicIpInfo? = null,
    val dataTraffic: DataTrafficStats? = null,
    val physicalChannelConfig: PhysicalChannelConfig? = null,
    val elapsedRealTime: Long? = null,
    val audioMode: Int? = null
) {
    // Groups two flags and one Int mode; each stays null when unset, so null is not the same as
    // false.
    data class DataSettings(
        val dataEnabled: Boolean? = null,
        val preferredNetworkMode: Int? = null,
        val adaptiveConnectivityEnabled: Boolean? = null
    )

    // Unlike every other part, isManual and roaming are non-null and have no default, so building
    // a ServiceState always needs both. cellBandwidths and networkRegistrationInfo arrive already
    // flattened into strings.
    data class ServiceState(
        val isManual: Boolean,
        val operatorAlphaLong: String? = null,
        val operatorNumeric: String? = null,
        val roaming: Boolean,
        val state: Int? = null,
        val isUsingCarrierAggregation: Boolean? = null,
        val stringValue: String? = null,
        val cellBandwidths: String? = null,
        val updateTime: Long? = null,
        val networkRegistrationInfo: String? = null
    )

    // Each permission is kept as an Int code rather than a Boolean, so whatever status value the
    // builder passes is stored as it stands.
    data class PermissionStatus(
        val readPhoneState: Int? = null,
        val accessFineLocation: Int? = null,
        val accessCoarseLocation: Int? = null,
        val accessBackgroundLocation: Int? = null
    )

    // Latitude, longitude and altitude are Double while accuracy and speed are Float; age and time
    // are two separate Longs.
    data class Location(
        val altitude: Double? = null,
        val latitude: Double? = null,
        val longitude: Double? = null,
        val accuracy: Float? = null,
        val age: Long? = null,
        val mockingEnabled: Boolean? = null,
        val speed: Float? = null,
        val time: Long? = null,
        val provider: String? = null
    )

    // Wraps one nullable flag, so the whole part can be absent from the report or present with an
    // unknown value.
    data class LocationSettings(val locationEnabled: Boolean? = null)

    // Holds several Int identifiers side by side (id, slotIndex, cardId, activeDataId), and
    // nothing here ties one to another. mccMncList is a single string, so any list is joined by
    // whoever builds it.
    data class Subscription(
        val activeCount: Int? = null,
        val carrierName: String? = null,
        val dataRoaming: Int? = null,
        val displayName: String? = null,
        val id: Int? = null,
        val isDataSim: Boolean? = null,
        val isDefaultSim: Boolean? = null,
        val isSmsSim: Boolean? = null,
        val isVoiceSim: Boolean? = null,
        val mccMncList: String? = null,
        val networkId: String? = null,
        val slotIndex: Int? = null,
        val cardId: Int? = null,
        val isEmbedded: Boolean? = null,
        val activeDataId: Int? = null
    )

    // Keeps network id and name twice, plain and with a Sim suffix, so the two can differ within
    // one report; dataDisabledReasons is a single string.
    data class CallAndDataState(
        val callState: Int? = null,
        val dataActivity: Int? = null,
        val dataState: Int? = null,
        val isNetworkRoaming: Boolean? = null,
        val capabilitySlicingSupported: Boolean? = null,
        val networkId: String? = null,
        val networkIdSim: String? = null,
        val networkName: String? = null,
        val networkNameSim: String? = null,
        val networkType: Int? = null,
        val voiceNetworkType: Int? = null,
        val activeModemCount: Int? = null,
        val supportedModemCount: Int? = null,
        val isDataCapable: Boolean? = null,
        val isDataConnectionAllowed: Boolean? = null,
        val dataDisabledReasons: String? = null
    )

    // Five independent values; appStandbyBucket is the only Int and the rest are nullable flags.
    data class AppStandby(
        val isAppInactive: Boolean? = null,
        val foregroundAppProcess: Boolean? = null,
        val isDeviceIdle: Boolean? = null,
        val isPowerSaveMode: Boolean? = null,
        val appStandbyBucket: Int? = null
    )

    // frequency, fq, centerFrequency0 and centerFrequency1 are four separate Ints, and none is
    // derived from another here; scanAge is the only Long.
    data class Wifi(
        val bssid: String? = null,
        val frequency: Int? = null,
        val ssid: String? = null,
        val hiddenSsid: Boolean? = null,
        val linkSpeed: Int? = null,
        val rssi: Int? = null,
        val ip: String? = null,
        val supplicantState: String? = null,
        val capabilities: String? = null,
        val centerFrequency0: Int? = null,
        val centerFrequency1: Int? = null,
        val channelWidth: Int? = null,
        val fq: Int? = null,
        val is80211mc: Boolean? = null,
        val isPasspoint: Boolean? = null,
        val level: Int? = null,
        val operatorName: String? = null,
        val venueName: String? = null,
        val scanAge: Long? = null,
        val wifiOn: Boolean? = null,
        val standard: Int? = null,
        val subscriptionId: Int? = null
    )

    // Addresses are plain strings, so their format is whatever the builder writes; leaseDuration
    // is the only number.
    data class Dhcp(
        val dns1: String? = null,
        val dns2: String? = null,
        val gateway: String? = null,
        val ip: String? = null,
        val leaseDuration: Int? = null,
        val netmask: String? = null,
        val serverAddress: String? = null
    )

    // Each capability, condition and transport is its own nullable flag, so several transport
    // flags can be true at once; the two bandwidth values are the only Ints.
    data class NetworkCapabilities(
        val isCaptivePortal: Boolean? = null,
        val isCbsAvailable: Boolean? = null,
        val isDunAvailable: Boolean? = null,
        val isEimsAvailable: Boolean? = null,
        val isForegroundApps: Boolean? = null,
        val isFotaAvailable: Boolean? = null,
        val isIaAvailable: Boolean? = null,
        val isImsAvailable: Boolean? = null,
        val isInternetAvailable: Boolean? = null,
        val isMmsAvailable: Boolean? = null,
        val isRcsAvailable: Boolean? = null,
        val isSuplAvailable: Boolean? = null,
        val isWifiP2pAvailable: Boolean? = null,
        val isXcapAvailable: Boolean? = null,
        val isNotCongested: Boolean? = null,
        val isNotMetered: Boolean? = null,
        val isNotRestricted: Boolean? = null,
        val isNotRoaming: Boolean? = null,
        val isNotSuspended: Boolean? = null,
        val isNotVpn: Boolean? = null,
        val isTrusted: Boolean? = null,
        val isValidated: Boolean? = null,
        val isTransportBluetooth: Boolean? = null,
        val isTransportCellular: Boolean? = null,
        val isTransportEthernet: Boolean? = null,
        val isTransportLowpan: Boolean? = null,
        val isTransportVpn: Boolean? = null,
        val isTransportWifi: Boolean? = null,
        val isTransportWifiAware: Boolean? = null,
        val upstreamBandwidthKbps: Int? = null,
        val downstreamBandwidthKbps: Int? = null,
        val isNetworkEnterprise: Boolean? = null,
        val isConnectedToHeadUnit: Boolean? = null
    )

    // Nine independent nullable readings; level and scale are stored apart, and no combined value
    // is kept.
    data class Battery(
        val level: Int? = null,
        val scale: Int? = null,
        val health: Int? = null,
        val plugged: Int? = null,
        val status: Int? = null,
        val technology: String? = null,
        val temperature: Int? = null,
        val voltage: Int? = null,
        val present: Boolean? = null
    )

    // mcc and mnc are strings, so a code with leading zeros such as 001 keeps them, which an Int
    // would drop.
    data class GsmCell(
        val cid: Int? = null,
        val lac: Int? = null,
        val mcc: String? = null,
        val mnc: String? = null,
        val arfcn: Int? = null,
        val bsic: Int? = null,
        val asu: Int? = null,
        val dbm: Int? = null,
        val level: Int? = null
    )

    // Shares the rsrq and rssnr names with LteSignal; a report can carry both, and nothing here
    // requires them to match.
    data class LteCell(
        val ci: Int? = null,
        val pci: Int? = null,
        val tac: Int? = null,
        val mcc: String? = null,
        val mnc: String? = null,
        val earfcn: Int? = null,
        val asu: Int? = null,
        val rsrq: Int? = null,
        val rssnr: Int? = null,
        val dbm: Int? = null,
        val level: Int? = null,
        val timingAdvance: Int? = null,
        val connectionStatus: Int? = null
    )

    // latitude and longitude are Int here, unlike the Double coordinates in Location, so the two
    // parts are not interchangeable.
    data class CdmaCell(
        val bsid: Int? = null,
        val systemId: Int? = null,
        val networkId: Int? = null,
        val latitude: Int? = null,
        val longitude: Int? = null,
        val cdmaAsu: Int? = null,
        val cdmaDbm: Int? = null,
        val cdmaEcio: Int? = null,
        val cdmaLevel: Int? = null,
        val evdoDbm: Int? = null,
        val evdoEcio: Int? = null,
        val evdoLevel: Int? = null,
        val evdoSnr: Int? = null
    )

    // Holds two independent id and name pairs, one general and one specific.
    data class SimCarrier(
        val carrierId: Int? = null,
        val carrierName: String? = null,
        val specificCarrierId: Int? = null,
        val specificCarrierName: String? = null
    )

    // Four nullable Int readings, stored on the report as a part separate from lteCell.
    data class LteSignal(
        val rsrp: Int? = null,
        val rsrq: Int? = null,
        val rssnr: Int? = null,
        val cqi: Int? = null
    )
}
