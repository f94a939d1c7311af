/*
 * Recovers from SQLite failures reported as a DbErrorType. handleDbError sets a failure flag in
 * preferences and drops the cached database and helper through resetDbState. It then applies a
 * strategy for that error (recreate tables, delete and reopen, or wait out a lock) before a final
 * open, version and integrity check that clears the flag. resetDatabase deletes the "TNData"
 * database and temp files when a fresh store is needed. A failed repair submits a StartTestsTask
 * when data usage is allowed, and ConfigHolder.repairing is cleared at the end.
 */
package app.qos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.appcompat.R$layout;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.ConnectionRecord;
import com.tutelatechnologies.sdk.framework.DbErrorType;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.ThreadUtil;

import java.io.File;

/**
 * MySQLite Error Handler
 */
public class DbErrorHandler {

    /**
     * Cached handles are dropped before the file is deleted. A failed delete or an exception is
     * only logged, and temp-file cleanup still runs.
     */
    public static void resetDatabase(Context context, boolean deleteTempZip) {
        resetDbState();
        String tempZip;
        //刪除DB
        try {
            // Deletion is attempted only when the file exists, so a missing database is not logged
            // as a failure.
            if (context.getDatabasePath("TNData").exists() && !context.deleteDatabase("TNData")) {
                AppLogger.log(LogLevel.WARNING.priority, "TUUtilityFunctions", "SDK init fail: DB was not deleted.", null);
            }
        } catch (Exception e) {
            AppLogger.log(LogLevel.WARNING.priority, "TUUtilityFunctions", "SDK init fail: Exception.", e);
        }

        //刪除temp Zip和temp檔
        if (deleteTempZip) {
            tempZip = new File(context.getFilesDir() +
                    "/TEMPZIP.zip").getAbsolutePath();
        } else {
            // When deleteTempZip is false, no zip path is passed to the temp cleanup.
            tempZip = null;
        }
        boolean deleteTemp = FeatureFlags.deleteTempFiles(context, tempZip);
        if (!deleteTemp) {
            Log2.warning("TNAT_DB_ErrorHandler", "Temps not deleted.");
        }
    }

    // Tries to repair the DB. Returns true when repaired or when it is not a DB error;
    // otherwise StartTestsTask is scheduled if data usage is allowed.
    public static boolean handleDbError(Context context, DbErrorType errorType) {
        // Stays false unless the error is NOT_DB_ERROR or the final verification passes; any
        // exception inside the block leaves it false.
        boolean fixSuccess = false;
        // A break out of this labelled block skips the final verification, so the repair is
        // reported as failed.
        repair:
        try {
            // The flag is set before any work, so it stays set if repair throws or stops early;
            // only paths that reach a verified state clear it.
            PrefsStore2.putBooleanPref(context, "tut:DB_FAILURE_PREFERENCE", true); // force reset indicator
            resetDbState();
            // Records whether the database opens after the reset. Cases may update it, and the
            // final verification reads it.
            boolean checkResult = R$layout.canOpenDatabase(false);

            switch (errorType) {
                case DB_DISK_FULL: //儲存空間不足
                    Log2.info("TNAT_DB_ErrorHandler", "DB_DISK_FULL");
                    boolean deleted = true;
                    // A fresh database is built only when the first check failed or recreateTables()
                    // returned false.
                    if (checkResult) {
                        deleted = R$layout.recreateTables();
                    }
                    if (!checkResult || !deleted) {
                        resetDatabase(context, false);
                        checkResult = R$layout.canOpenDatabase(false);
                    }
                    break;
                case DB_DISK_MALFORMED:
                case DB_DISK_IO_ERROR:
                case DB_CANTOPEN:
                case DB_SQL_CONSTRAINT_EXCEPTION:
                    Log2.info("TNAT_DB_ErrorHandler", "DB error:" + errorType.name());
                    // These errors always get a full reset, including the temp zip, followed by
                    // one reopen attempt.
                    resetDatabase(context, true);
                    checkResult = R$layout.canOpenDatabase(false);
                    break;
                case DB_READ_ONLY: //已切換成READ ONLY模式
                    Log2.info("TNAT_DB_ErrorHandler", "DB Disk is READ ONLY");
                    // No repair is tried here: if the open failed or the database is still
                    // read-only, the handler gives up. Otherwise the flag is cleared and the final
                    // check runs.
                    if (!checkResult || ConfigHolder.getDatabase().isReadOnly()) {
                        break repair;
                    }
                    PrefsStore2.putBooleanPref(context, "tut:DB_FAILURE_PREFERENCE", false);
                    break;
                case DB_LOCKED: //这个错误码表示SQLite数据库已被其它线程锁定。
                    Log2.info("TNAT_DB_ErrorHandler", "DB_LOCKED");
                    if (!checkResult) break repair;

                    SQLiteDatabase db = ConfigHolder.getDatabase();
                    PrefsStore2.putBooleanPref(context, "tut:DB_FAILURE_PREFERENCE", false);
                    long timeout = 3000L; // ms
                    long retryInterval = 125L; // ms

                    long now = System.currentTimeMillis();
                    long end = now + timeout;
                    // Sleeps out the full 3000 ms in 125 ms steps, about 24 sleeps, whatever the
                    // lock state. An interrupt is logged, and the loop keeps going until the
                    // deadline.
                    while (System.currentTimeMillis() < end) {
                        try {
                            Thread.sleep(retryInterval);
                        } catch (InterruptedException e) {
                            Log2.info("TNAT_DB_ErrorHandler", "Thread Exception:" + e.getMessage());
                        }
                    }
                    // The lock is checked once, after the wait, and only against the current
                    // thread.
                    if (db.isDbLockedByCurrentThread()) { //DB is still locked
                        Log2.info("TNAT_DB_ErrorHandler", "DB is still locked");
                        resetDbState();
                        break repair;
                    }
                    break;
                case DB_SQL_EXCEPTION:
                    Log2.info("TNAT_DB_ErrorHandler", "DB_SQL_EXCEPTION:" + errorType.name());
                    if (!checkResult) {
                        resetDbState();
                        checkResult = R$layout.canOpenDatabase(false);
                    }
                    // Tables are recreated only when some are missing, and the handler gives up
                    // only if that recreation fails.
                    if (checkResult && !R$layout.hasAllTables(ConfigHolder.getDatabase())
                            && !R$layout.recreateTables())
                    {
                        break repair;
                    }
                    break;
                case NOT_DB_ERROR:
                    fixSuccess = true;
                    break repair;
                default:
                    break;
            }

            // Success requires a non-null handle, a non-negative result from
            // ThreadUtil.checkDatabase and a passing SQLite integrity check.
            if (checkResult) {
                SQLiteDatabase database = ConfigHolder.getDatabase();
                if (database != null && ThreadUtil.checkDatabase(database) >= 0
                        && database.isDatabaseIntegrityOk()) {
                    PrefsStore2.putBooleanPref(context, "tut:DB_FAILURE_PREFERENCE", false);
                    fixSuccess = true;
                }
            }
        } catch (Exception e) {
            Log2.error("TNAT_DB_ErrorHandler", "Error during auto repair of DB.", e);
        }

        boolean databaseReset = !fixSuccess;

        // A restart is scheduled only after a failed repair.
        if ((ConfigFlags.dataUsageAllowed) && (databaseReset)) {
            TaskScheduler.submit(new StartTestsTask());
        }
        ConfigHolder.repairing = false;
        return fixSuccess;
    }

    /**
     * Nulls the cached database and helper, resets ConnectionRecord, then sleeps 500 ms. An
     * interrupt is logged and not rethrown. Each call adds that delay, and a repair can call it
     * several times.
     */
    public static void resetDbState() {
        ConfigHolder.databaseInstance = null;
        ConfigHolder.helperInstance = null;
        ConnectionRecord.reset();
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Log2.info("TNAT_DB_ErrorHandler", "Thread Exception:" + e.getMessage());
        }
    }
}
