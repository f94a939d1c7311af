/*
 * Puts a TestResult's fields, in Connection column order, into one insert through ConnectionRecord
 * and reports the outcome in a Bundle. Database failures are passed to a repair, and only one
 * repair is started.
 */
package com.tutelatechnologies.sdk.framework;

import android.os.Bundle;

import app.qos.DbErrorHandler;
import app.qos.TestResult;

/** Writes a connection snapshot as a row of the connection database. */
public class ConnectionWriter {

    /**
     * Inserts r. The bundle holds CONN_ID, the new row's id (-1 when none was written), and
     * Success. A database failure goes to DbErrorHandler, which repairs the database or resets it.
     */
    public static Bundle insert(TestResult r) {
        long id = -1;
        try {
            // The order of the values must match ConnectionDatabase's Connection column list of 38
            // entries; status is stored as its code.
            id = ConnectionRecord.insert(ConfigHolder.getDatabase(), new Object[]{
                    r.status.getCode(), r.connectionType, r.host, r.network, r.getStartTime(), r.endTime, r.port, r.ip,
                    r.localIp, r.bytesDown, r.bytesUp, r.carrier, r.signalLevel, r.errorCode, r.latencyMs, r.jitter,
                    r.packetLoss, r.downloadKbps, r.uploadKbps, r.rtt, r.deviceModel, r.osVersion, r.dataResult,
                    r.cellResult, r.wifiResult, r.cellIds, r.neighbours, r.signalResult, r.extraInfo, r.tag,
                    r.serverList, r.throughputResult, r.detailsJson, r.latencyResult, r.loadResult, r.ttfbResult,
                    r.failureInfo, r.errorType});
        } catch (Exception e) {
            // When getDatabase returns null, the insert throws as well, so that case also ends up
            // here. DbErrorType.of decides whether the exception counts as a database error.
            DbErrorType type = DbErrorType.of(e);
            // This method never clears repairing, so once it is set, later failures here do not
            // call the handler again.
            if (type != DbErrorType.NOT_DB_ERROR && !ConfigHolder.repairing) {
                ConfigHolder.repairing = true;
                DbErrorHandler.handleDbError(ConfigHolder.context, type);
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("CONN_ID", (int) id);
        // Success is false both when the insert threw and when executeInsert returned -1.
        bundle.putBoolean("Success", id != -1);
        return bundle;
    }
}
