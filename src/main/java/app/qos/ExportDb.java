/*
 * Exports the database archive by renaming the pending zip with the transport and the current
 * time, uploading it through FileUploader and reporting the outcome as a Bundle of flags.
 * startExport wraps a request in an ExportRunnable and runs it on a new thread. The runnable calls
 * exportDb, then clears the database and resets ConfigHolder when the bundle asks for it. It then
 * announces the result with sendExportBroadcast. The three flag keys are how exportDb and the
 * runnable pass results to each other within this class.
 */
package app.qos;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FeatureFlags;
import com.tutelatechnologies.sdk.framework.LogLevel;
import com.tutelatechnologies.sdk.framework.ThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/**
 * Handles manual export of the database.
 */
public final class ExportDb {

    private static final String TAG = "TUExportDB";

    private static final String CONNECTIVITY_ISSUE_FLAG = "CONNECTIVITY_ISSUE_Flag";

    private static final String EXPORT_RESULT_FLAG = "Export_Result_Flag";

    private static final String DB_CLEAR_REQUEST_FLAG = "DB_CLEAR_REQUEST_Flag";

    /**
     * Starts the export on a new thread.
     */
    public static void startExport( final Context c, final String transport, final SQLiteDatabase db, final String endpoint, final boolean resume )
    {
        // Only InternalError and OutOfMemoryError from building or starting the thread are caught
        // and logged. In that case the export does not run and no broadcast is sent.
        try {
            final Thread exportThread = new Thread( new ExportRunnable( new ExportRequest( c, transport, db, endpoint, resume )));
            exportThread.start();
        } catch( InternalError e ) {
            AppLogger.log( LogLevel.WARNING.priority, TAG, "InternalError while starting exportDB thread.", null );

        } catch( OutOfMemoryError e ) {
            AppLogger.log( LogLevel.WARNING.priority, TAG, "OOM while starting exportDB thread.", null );
        }
    }

    /**
     * Archives and uploads the database.
     * @param c
     *            The context holding the data to be exported to a server.
     * @return the result of the export attempt
     */
    public static Bundle exportDb( final Context c, final String transport, final String endpoint, boolean resume, final long timestampfromException )
    {
        // Every early return hands back this bundle empty, so a reader using getBoolean with a
        // false default sees no success, no connectivity issue and no clear request.
        final Bundle bundle = new Bundle();
        ZipInputStream tempzipread = null;

        boolean isCompleted = false;
        try {
            final long time = System.currentTimeMillis() / 1000; // current time in seconds

            final String file2upload    = c.getFilesDir() + "/TEMPZIP.zip";
            final File zf = new File( file2upload );

            // With resume, the existing archive is inspected first and discarded if it is pending
            // or older than timestampfromException. Without resume, markExported is called and the
            // archive is used as it is.
            if( resume ) {
                // check the existing archive before uploading it
                try {
                    if( FeatureFlags.isPendingArchive( c, zf )) {
                        FeatureFlags.deleteFiles( c, null );
                        return bundle;
                    }

                    // getNextEntry returns null for an archive with no entries. The
                    // NullPointerException that follows lands in the catch below, as do a missing
                    // ".sqlite" suffix and a non-numeric name; that catch cleans up and returns
                    // the empty bundle.
                    tempzipread = new ZipInputStream( new FileInputStream( zf ));
                    String dbtimestamp = tempzipread.getNextEntry().getName();

                    if( dbtimestamp.contains( "TNData_" )) {
                        // For an entry named "TNData_12345.sqlite", firstp is 0 + 7 = 7 and
                        // lastpos is 12, so substring(7, 12) yields "12345".
                        int firstp = dbtimestamp.lastIndexOf( "TNData_" ) + 7;

                        int lastpos = dbtimestamp.lastIndexOf( ".sqlite" );

                        dbtimestamp = dbtimestamp.substring(firstp, lastpos);

                        final long dblongvalue = Long.parseLong( dbtimestamp );
                        // An archive whose embedded timestamp is below timestampfromException is
                        // dropped without upload; an equal or newer one goes on to the upload
                        // steps.
                        if ( dblongvalue < timestampfromException ) {
                            AppLogger.log(LogLevel.DEBUG.priority, TAG, "Duplicate DB file detected in archive #2", null );
                            FeatureFlags.deleteFiles( c, null );
                            return bundle;
                        }
                    }
                } catch( Exception e ) {
                    FeatureFlags.deleteFiles( c, null );
                    return bundle;
                } finally {
                    FeatureFlags.closeQuietly( tempzipread );
                }
            } else {
                FeatureFlags.markExported( c, transport,timestampfromException );
            }

            // Make sure the archive file exists.
            if( (false == zf.exists()) || (false == zf.isFile()) ) {
                FeatureFlags.deleteFiles( c, null );
                return bundle;
            }

            //Rename zipfile on upload
            final String exportPath = c.getFilesDir() + "/" + transport + "_" + time + ".zip";
            // The name uses seconds, so transport "abc" at time 1000 gives "abc_1000.zip" in the
            // files directory.
            File exportFile = new File( exportPath );

            // The upload goes ahead only when renameFile reports success and the renamed file
            // exists with a non-zero length. Any other outcome cleans up and returns early.
            if( !FeatureFlags.renameFile( zf, exportFile ) || !exportFile.exists() || exportFile.length() == 0 ) {
                FeatureFlags.deleteFiles( c, null );
                return bundle;
            } else {
                isCompleted = FileUploader.uploadFile( c, transport, endpoint, exportFile, false );
            }

            if( true == isCompleted ) {
                // we had a successful upload, delete the temp files
                if( ! FeatureFlags.deleteFiles( c, null )) {
                    AppLogger.log( LogLevel.WARNING.priority, TAG, "Could not delete dbFile 2)", null );
                }
            } else {
                // set Flag for client on Connectivity results...
                bundle.putBoolean( CONNECTIVITY_ISSUE_FLAG, true );

                // and delete temp files
                if( !FeatureFlags.deleteFiles( c, zf.getAbsolutePath() )) {
                    AppLogger.log( LogLevel.WARNING.priority, TAG, "Could not delete temp files 3", null );
                }
            }
            // After a successful upload and after a failed one alike, the runnable is asked to
            // clear the database; only EXPORT_RESULT_FLAG tells the two apart.
            bundle.putBoolean( EXPORT_RESULT_FLAG, isCompleted );
            bundle.putBoolean( DB_CLEAR_REQUEST_FLAG, true );
        } catch( Exception e ) {
            // EXPORT_RESULT_FLAG is never set on this path, so the runnable reads false. The clear
            // request follows isCompleted, so it stays true when the exception came after a
            // successful upload.
            AppLogger.log( LogLevel.WARNING.priority, TAG, "Exception during Exporting files: " + e.getMessage(), e );

            try {
                if( ! FeatureFlags.deleteFiles( c, null )) {
                    AppLogger.log( LogLevel.WARNING.priority, TAG, "Could not delete temp files 4", null );
                }
            } catch( Exception fe ) {
                AppLogger.log( LogLevel.ERROR.priority, TAG, "Could not delete temp files 5.", fe );
            }

            // set Flag for client on Connectivity results...
            bundle.putBoolean( CONNECTIVITY_ISSUE_FLAG, true );

            // flag to clear DB
            bundle.putBoolean( DB_CLEAR_REQUEST_FLAG, isCompleted );
        }

        return bundle;
    }

    /**
     * Sends a broadcast to indicate that an export task has completed.
     * @param c the active application context.
     * @param isCompleted indicates whether or not the export task was successful.
     */
    public static void sendExportBroadcast( final Context c, Boolean isCompleted, final Boolean resume )
    {
        try {
            // exportRunning is reset only on success. A null isCompleted or resume throws on
            // unboxing and is logged by the catch below.
            if( isCompleted ) ThreadUtil.exportRunning = false;

            Intent intent = new Intent();
            intent.setAction( "tusdk_6" );
            intent.putExtra( "tusdk_3", isCompleted.booleanValue() );
            intent.putExtra( "tusdk_4", resume.booleanValue() );
            BroadcastManager.getInstance( c ).sendBroadcast( intent );
        } catch( Exception e ) {
            AppLogger.log( LogLevel.WARNING.priority, TAG, "Warning: " + e.getMessage(), e );
        }
    }

    public static class ExportRunnable implements Runnable {

        public ExportRequest request;

        public ExportRunnable( ExportRequest req )
        {
            request = req;
        }

        @Override
        public void run()
        {
            try {
                // A manual export always takes the non-resume path with a zero timestamp, so the
                // archive is not inspected and markExported receives 0.
                final Bundle bundle = exportDb( request.context, request.dbName, request.endpoint, false, 0L );

                // clear DB after the export if requested
                if( bundle.getBoolean( DB_CLEAR_REQUEST_FLAG, false )) {
                    try {
                        // A failure to clear is logged but does not stop the broadcast below.
                        ThreadUtil.clearDatabase( request.database, true );
                        ConfigHolder.reset();
                    } catch( Exception e ) {
                        AppLogger.log( LogLevel.ERROR.priority, TAG, "Cannot clear DB after manual export attempt", e );
                    }
                }

                final boolean isCompleted = bundle.getBoolean( EXPORT_RESULT_FLAG, false );
                sendExportBroadcast( request.context, isCompleted, request.resume );
            } catch( Exception e ) {
                AppLogger.log( LogLevel.ERROR.priority, TAG, "Exception during manual export(ExportDBRunnable).", e );
            }
        }
    }
}
