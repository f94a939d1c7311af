/*
 * Runs one export of the collected data, and stops early as a failure when exports are disabled or
 * u0_2.canExport declines. Otherwise it sets StorageState.exporting and the ExportLock busy flag,
 * may record an export-start event and close the database, then calls ExportDb.exportDb. It clears
 * the database if the result asks for it and releases both flags. Finally it updates the persisted
 * export time and failure flags and reports the outcome through sendExportBroadcast.
 */
package app.qos;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.R$layout;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.ThreadUtil;
import com.tutelatechnologies.sdk.framework.ConnectionRows;
import com.tutelatechnologies.sdk.framework.ExportFiles;
import com.tutelatechnologies.sdk.framework.ExportLock;
import com.tutelatechnologies.sdk.framework.u0_2;
import com.tutelatechnologies.sdk.framework.SdkEvent;
import com.tutelatechnologies.sdk.framework.ConnectionDatabase;
import com.tutelatechnologies.sdk.framework.StorageState;

public class ExportRunnable implements Runnable
{
    /**
     * When true, no ExportStart event is recorded and a failed export leaves the failure flags and
     * row counts untouched.
     */
    public boolean fromUser = false;

    public boolean forceExport = false;

    public boolean clearRequested = false;

    public ExportRunnable(boolean forceExport, boolean fromUser, boolean clearRequested){
        this.forceExport = forceExport;
        this.fromUser = fromUser;
        this.clearRequested = clearRequested;
    }

    /**
     * Sends action tusdk_6 with success, fromUser and database-cleared extras through the main
     * BroadcastManager, so receivers get it later on that manager's thread.
     */
    public static void sendExportBroadcast(boolean success, boolean fromUser, boolean dbCleared) {
        Intent intent = new Intent();
        intent.setAction("tusdk_6");
        intent.putExtra("tusdk_3", success);
        intent.putExtra("tusdk_4", fromUser);
        intent.putExtra("tusdk_5", dbCleared);
        BroadcastManager.getInstance(ConfigHolder.context).sendBroadcast(intent);
    }

    @Override
    public void run()
    {
        try
        {
            if ( DeploymentKeyChecker.isExportDisabled(ConfigHolder.context) )
            {
                sendExportBroadcast(false, fromUser, false);
                return;
            }

            boolean shouldContinue = u0_2.canExport(forceExport, fromUser, clearRequested);

            if(!shouldContinue)
            {
                sendExportBroadcast(false, fromUser, false);
                return;
            }

            // From here, every return path and the catch reset exporting and the busy lock.
            StorageState.exporting = true;

            u0_2.onExportStarted();

            //Set the BUSY lock
            ExportLock.busy.set(true);

            // When R$layout.hasFile reports ExportFiles.TEMP_ZIP, the row count, start event,
            // collection period and database close are skipped, and the flag is passed on to
            // exportDb.
            boolean skipCollection = R$layout.hasFile(ExportFiles.TEMP_ZIP);

            long currentTime = System.currentTimeMillis();
            long currentPeriodStart = FeatureFlags.truncateToDay(currentTime);

            if ( !skipCollection )
            {
                int result;
                if(ConnectionRows.hasStored()) {
                    result = ConnectionRows.countSince(currentPeriodStart);
                    // A -32768 count aborts the run as a failure after releasing both flags.
                    if(result == -32768) {
                        StorageState.exporting = false;
                        ExportLock.busy.set(false);
                        sendExportBroadcast(false, fromUser, false);
                        return;
                    }
                }
                else {
                    result = ConnectionRows.lastId();
                }

                if ( !fromUser && ConfigFlags.dataUsageAllowed )
                {
                    u0_2.onConnectionEvent(currentTime, true, SdkEvent.ExportStart, result, null);
                }

                R$layout.saveLastCollectionPeriod(FeatureFlags.truncateToDay(System.currentTimeMillis()));

                //Close the DB before export on API levels above 27
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    Log2.info("TNAT_SDK_ExportHelper","CLOSING DB FOR EXPORT AT: " + System.currentTimeMillis());
                    ConfigHolder.getDatabase().close();
                }
            }

            // Set before exportDb and cleared only after any database clear; the catch does not
            // reset it, so a run that throws in between leaves it true.
            PrefsStore2.putBooleanPref(ConfigHolder.context, "tut:DB_CLEANUP_PENDING_PREFERENCE", true);

            // exportDb gets the day start of the previous export time.
            long lastAggregatePeriodStart = FeatureFlags.truncateToDay(PrefsStore2.getLastExportTime(ConfigHolder.context));
            Bundle result = ExportDb.exportDb(
                    ConfigHolder.context, "TNData", StorageState.exportUrl, skipCollection, lastAggregatePeriodStart);
            // Each flag reads false when it is missing from the bundle.
            boolean success = result.getBoolean("Export_Result_Flag", false);
            boolean connectivityIssue = result.getBoolean("CONNECTIVITY_ISSUE_Flag", false);
            boolean clearDatabase = result.getBoolean("DB_CLEAR_REQUEST_Flag", false);

            SQLiteDatabase db = ConfigHolder.getDatabase();

            if(clearDatabase && db != null) {
                ThreadUtil.clearDatabase(db, true);
                // The handle is fetched again after clearing; if ConfigHolder then has none, the
                // run ends below with no onExportDone and no broadcast.
                db = ConfigHolder.getDatabase();
            }

            PrefsStore2.putBooleanPref(ConfigHolder.context, "tut:DB_CLEANUP_PENDING_PREFERENCE", false);

            StorageState.exporting = false;
            ExportLock.busy.set(false);

            currentTime = System.currentTimeMillis();
            currentPeriodStart = FeatureFlags.truncateToDay(currentTime);

            if(db == null){
                return;
            }

            u0_2.onExportDone(currentPeriodStart);

            // On success the export time is saved. On the first success after a recorded failure,
            // LAST_EXPORT_FAILED is cleared, FIRST_SUCCESS_EXPORT_AFTER_FAIL is set true and
            // onExportFailureChanged is called; any other success sets the transition flag false.
            if ( success ) {
                PrefsStore2.putLongPref(ConfigHolder.context, "Last_Export_Time", currentTime);
                ConnectionDatabase.softLimitReached = false;

                boolean lastExportFailed = PrefsStore2.hasLastExportFailed(ConfigHolder.context);

                if (lastExportFailed) {
                    //Save 'failure resolved' flag
                    PrefsStore2.putBooleanPref(ConfigHolder.context, "LAST_EXPORT_FAILED", false);

                    //Save 'transition flag'
                    PrefsStore2.putBooleanPref(ConfigHolder.context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL", true);

                    u0_2.onExportFailureChanged(true, false);
                }
                else {

                    //Save 'transition flag'
                    PrefsStore2.putBooleanPref(ConfigHolder.context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL", false);
                }
            }
            else
            {
                // Failure bookkeeping runs only for non-user exports with data usage allowed, and
                // LAST_EXPORT_FAILED is set only when the bundle reports a connectivity issue.
                if ( ConfigFlags.dataUsageAllowed && !fromUser) {

                    if ( !skipCollection ) {
                        ConnectionRows.countSince(0L);
                    }

                    if (connectivityIssue) {
                        u0_2.onExportFailureChanged(true, false);

                        //Save that the last export failed
                        PrefsStore2.putBooleanPref(ConfigHolder.context, "LAST_EXPORT_FAILED", true);
                    }
                }

                Log2.warn("TNAT_SDK_ExportHelper", "Export failed! Conn issue: " + (connectivityIssue));
            }
            sendExportBroadcast(success, fromUser, clearDatabase);
        }
        catch (Exception e)
        {
            // This path sends no broadcast, so listeners hear nothing of an export that threw.
            Log2.error("TNAT_SDK_ExportHelper", "Exception in ExportRunnable.", e);
            StorageState.exporting = false;
            ExportLock.busy.set(false);
        }
    }
}
