/*
 * Holds one test or connection record in public fields. Defaults of -16384, "[]" or NOT_PERFORMED
 * codes mark fields never set. One constructor takes every value by position. The other copies
 * common values from a ConnectionInfo2, then cell or wifi attributes into fields whose names
 * describe other measurements (the cell id goes to endTime). For an unknown connection it marks
 * most fields -32768 or ERROR. Field initializers run before either constructor body, even those
 * declared below the constructors, so constructor assignments always win.
 */
package app.qos;

import com.tutelatechnologies.sdk.framework.ActivityState;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.CellStatus;
import com.tutelatechnologies.sdk.framework.Defaults;
import com.tutelatechnologies.sdk.framework.ErrorType;
import com.tutelatechnologies.sdk.framework.FailureCode;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LatencyStatus;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.SignalStatus;
import com.tutelatechnologies.sdk.framework.ThroughputStatus;
import com.tutelatechnologies.sdk.framework.TtfbStatus;
import com.tutelatechnologies.sdk.framework.WifiStatus;

public class TestResult {
	public CarrierType status = CarrierType.UNKNOWN;
	public int connectionType = NetworkType.UNKNOWN.getValue();
	public String host = "-16384";
	public String network = "-16384";
	public boolean hasRetried = false;
	/**
	 * Arguments map by position, and several go to differently named fields: rt to dataResult, cs
	 * to cellResult, ws to wifiResult, simInfo to extraInfo, roamingStatus to throughputResult,
	 * cellInfoJson to detailsJson, dataCallStatus to latencyResult, smsStatus to loadResult,
	 * voiceCallStatus to ttfbResult. hasRetried, completed and cancelled keep their defaults.
	 */
	public TestResult(CarrierType status, int connectionType, String host, long startTimeMS, long endTimeMS, int port, String ip, String localIp, long bytesDown, long bytesUp, String network, String carrier, int signalLevel, int errorCode, int latencyMs, int jitter, int packetLoss, int downloadKbps, int uploadKbps, int rtt, String deviceModel, String osVersion, int rt, int cs, int ws, String cellIds, String neighbours, int signalResult, String simInfo, String tag, String serverList, int roamingStatus, String cellInfoJson, int dataCallStatus, int smsStatus, int voiceCallStatus, String failureInfo, int errorType) {
		this.status = status;
		this.connectionType = connectionType;
		this.host = host;
		this.startTime = startTimeMS;
		this.endTime = endTimeMS;
		this.port = port;
		this.ip = ip;
		this.localIp = localIp;
		this.bytesDown = bytesDown;
		this.bytesUp = bytesUp;
		this.network = network;
		this.carrier = carrier;
		this.signalLevel = signalLevel;
		this.errorCode = errorCode;
		this.latencyMs = latencyMs;
		this.jitter = jitter;
		this.packetLoss = packetLoss;
		this.downloadKbps = downloadKbps;
		this.uploadKbps = uploadKbps;
		this.rtt = rtt;
		this.deviceModel = deviceModel;
		this.osVersion = osVersion;

		this.dataResult = rt;
		this.cellResult = cs;
		this.wifiResult = ws;

		this.cellIds = cellIds;
		this.neighbours = neighbours;
		this.signalResult = signalResult;
		this.extraInfo = simInfo;
		this.tag = tag;
		this.serverList = serverList;
		this.throughputResult = roamingStatus;
		this.detailsJson = cellInfoJson;
		this.latencyResult = dataCallStatus;
		this.loadResult = smsStatus;
		this.ttfbResult = voiceCallStatus;
		this.failureInfo = failureInfo;
		this.errorType = errorType;
	}

	/**
	 * Fields the matching branch does not assign keep their defaults. When connInfo is neither
	 * cell nor wifi and its status is not UNKNOWN, only the common fields are copied.
	 */
	public TestResult(ConnectionInfo2 connInfo) {
		// Common fields
		this.status = connInfo.status;
		startTime = connInfo.startTime;
		signalLevel = connInfo.signalLevel;
		serverList = connInfo.serverList;
		failureInfo = connInfo.failureInfo;

		if (connInfo instanceof CellConnectionInfo) {
			// Cell fields
			CellConnectionInfo infoCell = (CellConnectionInfo) connInfo;
			// Cell mapping: cellId to endTime, lac to port, operatorName to network, operatorCode
			// to carrier, dBm to errorCode, mnc to packetLoss, mcc to latencyMs, pci to
			// downloadKbps, bandwidth to uploadKbps.
			connectionType = infoCell.connectionType;
			host = infoCell.networkTechnology;
			endTime = infoCell.cellId;
			port = infoCell.lac;
			network = infoCell.operatorName;
			carrier = infoCell.operatorCode;
			errorCode = infoCell.signalStrengthDbm;
			packetLoss = infoCell.mnc;
			latencyMs = infoCell.mcc;
			downloadKbps = infoCell.pciCode;
			uploadKbps = infoCell.cellBandwidth;
			rtt = infoCell.cellIdentityExtra;
			deviceModel = infoCell.cellType;
			osVersion = infoCell.cellSubType;

			// dataResult receives the radio type code of the cell.
			dataResult = infoCell.ratType.getType();
			wifiResult = infoCell.wifiResult;

			cellIds = infoCell.cellsJson;
			neighbours = infoCell.neighbourCellsJson;
			extraInfo = infoCell.simInfo;
			throughputResult = infoCell.roamingStatus;
			detailsJson = infoCell.cellInfoJson;
			// This mapping differs from the positional constructor: dataCallStatus lands in
			// loadResult and smsStatus in errorType.
			loadResult = infoCell.dataCallStatus;
			errorType = infoCell.smsStatus;
			ttfbResult = infoCell.voiceCallStatus;
		} else if (connInfo instanceof WifiConnectionInfo) {

			// Wifi fields
			WifiConnectionInfo infoWifi = (WifiConnectionInfo) connInfo;
			// Wifi mapping: bssid to ip, ssid to localIp, frequency to jitter, channel width to
			// cellResult, standard to signalResult, provisioner to tag, security type to
			// latencyResult.
			ip = infoWifi.bssid;
			localIp = infoWifi.ssid;
			jitter = infoWifi.frequency;
			cellResult = infoWifi.channelWidth;

			wifiResult = infoWifi.wifiResult;
			signalResult = infoWifi.wifiStandard;
			tag = infoWifi.provisionerName;
			latencyResult = infoWifi.securityType;
		} else if (connInfo.status == CarrierType.UNKNOWN) {
			// Unknown connection: mark every field as unknown or error
			ip = "-32768";
			localIp = "-32768";
			bytesDown = -32768;
			bytesUp = -32768;
			jitter = -32768;
			host = "-32768";
			endTime = -32768;
			port = -32768;
			network = "-32768";
			carrier = "-32768";
			errorCode = -32768;
			packetLoss = -32768;
			latencyMs = -32768;
			downloadKbps = -32768;
			uploadKbps = -32768;
			connectionType = NetworkType.UNKNOWN.getValue();
			rtt = -32768;
			deviceModel = "-32768";
			osVersion = "-32768";
			dataResult = RadioType.UNKNOWN.getType();
			cellResult = CellStatus.UNKNOWN.getCode();
			wifiResult = WifiStatus.UNKNOWN.getCode();
			cellIds = "[]";
			neighbours = "[]";
			signalResult = SignalStatus.ERROR.getCode();
			extraInfo = "[]";
			tag = "-32768";
			serverList = "[]";
			throughputResult = ThroughputStatus.ERROR.getCode();
			detailsJson = "[]";
			latencyResult = LatencyStatus.ERROR.getCode();
			loadResult = ActivityState.ERROR.getCode();
			// Uses the same Defaults.encode(1, code) format as the field default, with the ERROR
			// code.
			failureInfo = Defaults.encode(1, String.valueOf(FailureCode.ERROR.getCode()));
			errorType = ErrorType.ERROR.getCode();
			ttfbResult = TtfbStatus.ERROR.getCode();
		}
	}

	public long startTime = -16384;
	/**
	 * startTime is stored raw and converted through FeatureFlags.convertTime on every call.
	 */
	public long getStartTime() {
		return FeatureFlags.convertTime(startTime);
	}
	public long endTime = -16384;
	public int port = -16384;
	public String ip = "-16384";
	public String localIp = "-16384";
	public long bytesDown = -16384;
	public int signalLevel = -16384;
	public String carrier = "-16384";
	public long bytesUp = -16384;

	public int errorCode = -16384;
	public int latencyMs = -16384;
	public int jitter = -16384;
	public int packetLoss = -16384;
	public int downloadKbps = -16384;
	public int uploadKbps = -16384;
	public String cellIds = "[]"; // json array
	public String neighbours = "[]"; // json array
	public String extraInfo = "[]"; // json array

	public int ttfbResult = TtfbStatus.NOT_PERFORMED.getCode();
	public int latencyResult = LatencyStatus.NOT_PERFORMED.getCode();
	public int rtt = -16384;
	public String deviceModel = "-16384";
	public String osVersion = "-16384";
	public int cellResult = CellStatus.NOT_PERFORMED.getCode();
	public int dataResult = RadioType.NOT_PERFORMED.getType();
	public int wifiResult = WifiStatus.NOT_PERFORMED.getCode();
	public int signalResult = SignalStatus.NOT_PERFORMED.getCode();
	public String tag = "-16384";
	public String serverList = "[]"; // empty json array
	public int throughputResult = ThroughputStatus.NOT_PERFORMED.getCode();
	public String detailsJson = "[]";
	public int loadResult = ActivityState.NOT_PERFORMED.getCode();
	public String failureInfo = Defaults.encode(1, String.valueOf(FailureCode.NOT_PERFORMED.getCode()));
	public int errorType = ErrorType.NOT_PERFORMED.getCode();
	/**
	 * Neither constructor sets these, so both start false.
	 */
	public boolean completed = false;
	public boolean cancelled = false;
}
