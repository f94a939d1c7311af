/*
 * Runs the SDK start sequence on whatever thread executes it. When the controller is enabled, it
 * either requests the API key remotely or, if forced, handles the supplied key locally. Otherwise
 * it records a NOT_STARTED state and resets the controller.
 */
package app.qos;

import android.content.Context;

import com.tutelatechnologies.sdk.framework.SdkController;

/**
 * Runnable for SDK startup operations.
 */
public class SdkStartTask implements Runnable {

    public final SdkManager starter;
    
    public final boolean forceRun;

    public final String apiKey;

    public final Context context;
    
    public SdkStartTask( SdkManager starter, boolean forceRun, final String apiKey, final Context context )
    {
        this.starter  = starter;
        this.forceRun = forceRun;
        this.apiKey   = apiKey;
        this.context  = context;
    }
    
    /**
     * Main runnable for SDK startup operations.
     */
    @Override
    public void run()
    {
        try {
            if( SdkController.enabled ) {
                if( !forceRun ) {
                    try {
                        // A failed remote key request resets the controller instead of aborting,
                        // so execution still reaches the ready flag.
                        SdkManager.handleApiKeyRequest( starter, apiKey, "thecrowd", context );
                    } catch( Exception requestEx ) {
                        SdkController.reset( context );
                    }
                } else {
                    SdkManager.handleLocalApiKey( starter, context, apiKey );
                }
            } else {
                PrefsStore2.putStringPref( context, "tut_sdk_state", "NOT_STARTED" );
                SdkController.reset( context );
            }

            SdkController.ready = true;
        } catch( Exception e ) {
            // This is reached only when an exception escapes the steps above. ready is then not
            // set by this run, and the state is recorded as NOT_STARTED.
            PrefsStore2.putStringPref( context, "tut_sdk_state", "NOT_STARTED" );
        }
    }
}
