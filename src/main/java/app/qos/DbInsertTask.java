package app.qos;

import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Bundle;

import androidx.appcompat.R$layout;

import java.util.Locale;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.ConnectionRows;
import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.ThreadUtil;
import com.tutelatechnologies.sdk.framework.ConnectionWriter;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.w1_2;
import com.tutelatechnologies.sdk.framework.SdkEvent;
import com.tutelatechnologies.sdk.framework.ConnectionDatabase;
import com.tutelatechnologies.sdk.framework.StorageState;

/**
 * Inserts one connection record and updates the shared connection state. Every return path except
 * a null database and an exception calls u0_2.onInsertDone.
 */
public class DbInsertTask implements Runnable {

	public final TestResult connection;
	private final static String TAG = "TNAT_DB_ConnInsert";

	public DbInsertTask(TestResult connection) {
		this.connection = connection;
	}

	@Override
	public void run() {
		try {
			SQLiteDatabase db = ConfigHolder.getDatabase();
			if (db == null) {
				Log2.debug(TAG, "DB instance null. DB insert aborted.");
				return;
			}
			// in case of mid export, we don't save connection info
			final boolean midExport = StorageState.exporting;
			final boolean midArchive = ConfigHolder.archivingInProgress;
			// While an export or archive is running, the insert is skipped entirely.
			if (midExport || midArchive) {
				final String logData =
						"Mid export, not inserting CONNECTION record because of: " +
								"midExport= " +
								midExport +
								" midArchive= " +
								midArchive;
				StorageState.insertPending = false;
				Log2.debug(TAG, logData);
				u0_2.onInsertDone();
				return;
			}
			// abort the insert when the TNData check reports true
			if (ConnectionDatabase.hardLimitReached(ConfigHolder.context, "TNData")) {
				R$layout.saveLastConnectionTime(connection.getStartTime());
				StorageState.insertPending = false;
				u0_2.onInsertDone();
				return;
			}

			Log2.debug(TAG, "*** DB INSERT - CONN data ***");
			// check if connection data valid, false if invalid
			if (!connection.completed) {
				// An incomplete connection that ConnectionRows.isComplete rejects ends the task here. Completed
				// connections skip this check and call u0_2.onCompletedTestStored instead.
				if (!ConnectionRows.isComplete(connection)) {
					u0_2.onInsertDone();
					return;
				}
				R$layout.saveLastConnectionTime(connection.getStartTime());
			} else {
				u0_2.onCompletedTestStored();
			}

			// create bundle with connection holder
			Bundle bundle = ConnectionWriter.insert(connection);

			// grab connection id value
			int conId = bundle.getInt("CONN_ID");

			// -1 means the bundle carries no id. The next id then comes from ConnectionDatabase.lastRowId, and 0 is
			// raised to 1 so ids start at 1.
			boolean hasNoId = conId == -1;

			// use next id when the bundle has none
			if (hasNoId) {
				conId = ConnectionDatabase.lastRowId(db, "Connection");

				if (conId == 0) {
					conId = 1;
				}
			}

			// save connection id
			ConfigHolder.lastConnectionId = conId;

			// schedule connection end if not completed and not first connection
			if (!connection.completed && conId != 1) {
				// Closes the previous record, conId - 1, at this connection's start time. For
				// example, id 5 schedules ConnectionEnd for id 4. Id 1 has no predecessor.
				long endTime = connection.startTime;
				String payload = null;
				u0_2.onConnectionEvent(
						endTime,
						true,
						SdkEvent.ConnectionEnd,
						conId - 1,
						payload
				);
			}
			u0_2.onInsertDone();
			// remove "in progress" lock for db insert
			StorageState.insertPending = false;

			// handle the insert result
			handleInsertResult(connection, bundle.getBoolean("Success", false), conId);

		} catch (Exception e) {
			Log2.error(TAG, "Error during DB Insert.", e);
		}
	}

	public final void handleInsertResult(final TestResult test, boolean success, final int connectionId) {
		String resultMessage;
		if (success) {
			// set static connection state
			int status = test.status.getCode();
			CarrierType carrierType = CarrierType.fromCode(status);
			ConfigHolder.lastCarrier = carrierType;
			StorageState.lastLocalIp = test.localIp;
			// Stored as "network|carrier", for example "A|B" for network A and carrier B.
			StorageState.lastNetworkCarrier =
					String.format(Locale.ENGLISH, "%s|%s", test.network, test.carrier);
			StorageState.lastNetworkType = NetworkType.fromCode(test.connectionType);
			StorageState.lastRadioType = RadioType.fromCode(test.dataResult);
			StorageState.lastEndTime = test.endTime;
			StorageState.lastPort = test.port;

			// set initial tx and rx bytes
			try {
				// The byte baselines use total counters for types that isWifiType accepts and mobile
				// counters for isMobileType. Any other type, or an exception, stores -32768 for both.
				if (FeatureFlags.isWifiType(carrierType)) {
					StorageState.setLastRxBytes(TrafficStats.getTotalRxBytes());
					StorageState.lastTxBytes = TrafficStats.getTotalTxBytes();
				} else if (FeatureFlags.isMobileType(carrierType)) {
					StorageState.setLastRxBytes(TrafficStats.getMobileRxBytes());
					StorageState.lastTxBytes = TrafficStats.getMobileTxBytes();
				} else {
					long defaultValue = -32768;
					StorageState.setLastRxBytes(defaultValue);
					StorageState.lastTxBytes = defaultValue;
				}
			} catch (Exception e) {
				long defaultValue = -32768;
				StorageState.setLastRxBytes(defaultValue);
				StorageState.lastTxBytes = defaultValue;
			}
			resultMessage = "*** DB INSERT DONE: CONNECTION: SUCCESS ***";
		} else {
			resultMessage = "*** DB INSERT DONE: CONNECTION: FAIL ***";
		}
		Log2.debug(TAG, resultMessage);
		// The follow-up is scheduled whether or not the insert succeeded.
		ThreadUtil.runOnBackground(new Runnable() {
			@Override
			public void run() {
				String testId = null;

				// schedule the follow-up action for this connection
				if (test.completed) {
					SdkEvent type = SdkEvent.OnStart;
					if (!w1_2.started) {
						type = SdkEvent.OnServiceStart;
					}
					u0_2.onEvent(type, test.startTime);
				} else if (connectionId == 1) {
					//check status of incomplete test
					if (test.cancelled) {
						u0_2.onConnectionEvent(
								System.currentTimeMillis(),
								true,
								SdkEvent.OnArchive, connectionId,
								testId
						);
						u0_2.onArchiveRequested();
					} else if (test.hasRetried) {
						u0_2.onEvent(SdkEvent.OnExport, test.startTime);
					}
				} else {
					u0_2.onEvent(SdkEvent.ConnectionChange, test.startTime);
				}
			}
		});
	}
}
