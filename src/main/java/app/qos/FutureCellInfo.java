/*
 * Turns the asynchronous cell-info update request into a blocking call that waits at most one
 * second. On API 29 and above, requestCellInfos creates a future whose task does nothing. The
 * callback stores the list in the future's field and then runs the future, which completes it and
 * releases the waiting get(). The method returns null below API 29, on timeout and on any other
 * exception.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tutelatechnologies.sdk.framework.LogLevel;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import logging.ErrorLogger;

/**
 * Requests a cell info update and waits up to one second for the result.
 */
public final class FutureCellInfo extends FutureTask<Void> {

    /**
     * Written by the callback before run(). Completion of the FutureTask happens-before get()
     * returns, so the caller sees this value.
     */
    public List<CellInfo> cellInfoList = null;

    public FutureCellInfo() {
        super(new Callable<Void>() {
            @Override
            public Void call() {
                return null;
            }
        });
    }

    @SuppressLint("MissingPermission")
    public static List<CellInfo> requestCellInfos(TelephonyManager tm) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                final FutureCellInfo future = new FutureCellInfo();
                // The callback runs directly on whichever thread the telephony service delivers
                // it.
                tm.requestCellInfoUpdate(new Executor() {
                    @Override
                    public void execute(Runnable r) {
                        r.run();
                    }
                }, new TelephonyManager.CellInfoCallback() {
                    @Override
                    public void onCellInfo(List<CellInfo> cellInfoList) {
                        future.cellInfoList = cellInfoList;
                        future.run();
                    }
                });
                // The Void result is ignored; the list is read from the field that the callback
                // set.
                future.get(1, TimeUnit.SECONDS);
                return future.cellInfoList;
            } catch (TimeoutException te) {
                AppLogger.log(LogLevel.WARNING.priority, "TUFutureCellInfo", android.support.v4.media.LogMessage.of("TimeoutEx thrown in get cell: ").append(te.getMessage()).toString(), te);
            } catch (Exception ex) {
                ErrorLogger.logException(ex, android.support.v4.media.LogMessage.of("Ex thrown in get cell infos #2: "), LogLevel.ERROR.priority, "TUFutureCellInfo", ex);
            }
        }
        return null;
    }
}
