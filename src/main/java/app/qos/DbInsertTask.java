package app.qos;

import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.Bundle;

import androidx.appcompat.R$layout;

import java.util.Locale;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.b2_2;
import com.tutelatechnologies.sdk.framework.RadioType;
import com.tutelatechnologies.sdk.framework.NetworkType;
import com.tutelatechnologies.sdk.framework.ThreadUtil;
import com.tutelatechnologies.sdk.framework.l1_2;
import com.tutelatechnologies.sdk.framework.CarrierType;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.w1_2;
import com.tutelatechnologies.sdk.framework.x0_2;
import com.tutelatechnologies.sdk.framework.y1_2;
import com.tutelatechnologies.sdk.framework.z1_2;

/**
 * Inserts one connection record and updates the shared connection state. Every return path except
 * a null database and an exception calls u0_2.D.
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
				Log2.g(TAG, "DB instance null. DB insert aborted.");
				return;
			}
			// in case of mid export, we don't save connection info
			final boolean midExport = z1_2.F;
			final boolean midArchive = ConfigHolder.archivingInProgress;
			// While an export or archive is running, the insert is skipped entirely.
			if (midExport || midArchive) {
				final String logData =
						"Mid export, not inserting CONNECTION record because of: " +
								"midExport= " +
								midExport +
								" midArchive= " +
								midArchive;
				z1_2.M = false;
				Log2.g(TAG, logData);
				u0_2.D();
				return;
			}
			// abort the insert when the TNData check reports true
			if (y1_2.a(ConfigHolder.context, "TNData")) {
				R$layout.saveLastConnectionTime(connection.getStartTime());
				z1_2.M = false;
				u0_2.D();
				return;
			}

			Log2.g(TAG, "*** DB INSERT - CONN data ***");
			// check if connection data valid, false if invalid
			if (!connection.completed) {
				// An incomplete connection that b2_2.f rejects ends the task here. Completed
				// connections skip this check and call u0_2.G instead.
				if (!b2_2.f(connection)) {
					u0_2.D();
					return;
				}
				R$layout.saveLastConnectionTime(connection.getStartTime());
			} else {
				u0_2.G();
			}

			// create bundle with connection holder
			Bundle bundle = l1_2.j(connection);

			// grab connection id value
			int conId = bundle.getInt("CONN_ID");

			// -1 means the bundle carries no id. The next id then comes from y1_2.e, and 0 is
			// raised to 1 so ids start at 1.
			boolean hasNoId = conId == -1;

			// use next id when the bundle has none
			if (hasNoId) {
				conId = y1_2.e(db, "Connection");

				if (conId == 0) {
					conId = 1;
				}
			}

			// save connection id
			ConfigHolder.fallbackConfig = conId;

			// schedule connection end if not completed and not first connection
			if (!connection.completed && conId != 1) {
				// Closes the previous record, conId - 1, at this connection's start time. For
				// example, id 5 schedules ConnectionEnd for id 4. Id 1 has no predecessor.
				long endTime = connection.startTime;
				String payload = null;
				u0_2.e(
						endTime,
						true,
						x0_2.ConnectionEnd,
						conId - 1,
						payload
				);
			}
			u0_2.D();
			// remove "in progress" lock for db insert
			z1_2.M = false;

			// handle the insert result
			handleInsertResult(connection, bundle.getBoolean("Success", false), conId);

		} catch (Exception e) {
			Log2.c(TAG, "Error during DB Insert.", e);
		}
	}

	public final void handleInsertResult(final TestResult test, boolean success, final int connectionId) {
		String resultMessage;
		if (success) {
			// set static connection state
			int status = test.status.mI();
			CarrierType carrierType = CarrierType.ct(status);
			ConfigHolder.lastCarrier = carrierType;
			z1_2.n = test.localIp;
			// Stored as "network|carrier", for example "A|B" for network A and carrier B.
			z1_2.o =
					String.format(Locale.ENGLISH, "%s|%s", test.network, test.carrier);
			z1_2.l = NetworkType.fromCode(test.connectionType);
			z1_2.m = RadioType.cF(test.dataResult);
			z1_2.r = test.endTime;
			z1_2.q = test.port;

			// set initial tx and rx bytes
			try {
				// The byte baselines use total counters for types that isWifiType accepts and mobile
				// counters for isMobileType. Any other type, or an exception, stores -32768 for both.
				if (FeatureFlags.isWifiType(carrierType)) {
					z1_2.g(TrafficStats.getTotalRxBytes());
					z1_2.H = TrafficStats.getTotalTxBytes();
				} else if (FeatureFlags.isMobileType(carrierType)) {
					z1_2.g(TrafficStats.getMobileRxBytes());
					z1_2.H = TrafficStats.getMobileTxBytes();
				} else {
					long defaultValue = -32768;
					z1_2.g(defaultValue);
					z1_2.H = defaultValue;
				}
			} catch (Exception e) {
				long defaultValue2 = -32768;
				z1_2.g(defaultValue2);
				z1_2.H = defaultValue2;
			}
			resultMessage = "*** DB INSERT DONE: CONNECTION: SUCCESS ***";
		} else {
			resultMessage = "*** DB INSERT DONE: CONNECTION: FAIL ***";
		}
		Log2.g(TAG, resultMessage);
		// The follow-up is scheduled whether or not the insert succeeded.
		ThreadUtil.runOnBackground(new Runnable() {
			@Override
			public void run() {
				String testId = null;

				// schedule the follow-up action for this connection
				if (test.completed) {
					x0_2 type = x0_2.OnStart;
					if (!w1_2.b) {
						type = x0_2.OnServiceStart;
					}
					u0_2.g(type, test.startTime);
				} else if (connectionId == 1) {
					//check status of incomplete test
					if (test.cancelled) {
						u0_2.e(
								System.currentTimeMillis(),
								true,
								x0_2.OnArchive, connectionId,
								testId
						);
						u0_2.V();
					} else if (test.hasRetried) {
						u0_2.g(x0_2.OnExport, test.startTime);
					}
				} else {
					u0_2.g(x0_2.ConnectionChange, test.startTime);
				}
			}
		});
	}
}
