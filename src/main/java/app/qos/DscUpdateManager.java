/*
 * Downloads a signed configuration document, checks server time, expiry and signature, and
 * replaces the locally stored configuration with its top-level JSON objects. refreshConfig drives
 * the work under updateLock: DscDownloader.fetchConfig builds the lookup URL, fetches through the
 * shared HttpDownloader instance, validates headers and body, and on success stores the expiry and
 * signature before returning a DscResult. refreshConfig then parses the body, rewrites the
 * preference store and announces the outcome with broadcastResult. startPeriodicUpdate runs a
 * single-thread scheduled check that calls refreshConfig once the stored expiry has passed, and
 * stopPeriodicUpdate shuts it down; both hold expiryLock.
 */
package app.qos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.resources.R$drawable;

import com.tutelatechnologies.sdk.framework.ConfigHolder;
import com.tutelatechnologies.sdk.framework.FallbackManager;
import com.tutelatechnologies.sdk.framework.HttpResponse;
import com.tutelatechnologies.sdk.framework.LogLevel;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Retrieves the configuration for the currently registered SDK, persists the new configuration
 * and broadcasts that the configuration has been refreshed.
 */
public final class DscUpdateManager {
    public static final Object initLock = new Object();
    /**
     * Static, so refreshConfig runs one call at a time across every instance of this class, not
     * only per object.
     */
    public static final Object updateLock = new Object();
    /**
     * Static guard for creating and shutting down expiryTimer, so a start and a stop cannot
     * interleave.
     */
    public static final Object expiryLock = new Object();
    public Context context;
    /**
     * Declared as ServiceHook but built as PreferenceStore; refreshConfig and resetMeta cast it
     * back to reach its SharedPreferences, so another implementation would break those casts.
     */
    public final ServiceHook configStore;
    public final BroadcastManager broadcaster;
    public DscDownloader downloader;
    /**
     * Wraps the same object as configStore, so metadata and configuration values share one
     * SharedPreferences; the clear in refreshConfig wipes the metadata too.
     */
    public final DscStore metaStore;
    /**
     * Null until startPeriodicUpdate first runs; after shutdownNow it stays non-null but shut
     * down, which isTimerActive treats as inactive.
     */
    public ScheduledExecutorService expiryTimer = null;
    /**
     * Seconds between expiry checks; 0 selects the 3600-second default in startPeriodicUpdate.
     */
    public long intervalSeconds = 0;
    /**
     * Seconds before the first check; ignored whenever intervalSeconds is 0.
     */
    public long initialDelay = 0;

    public DscUpdateManager(Context context) {
        this.context = context;
        this.configStore = new PreferenceStore(context);
        // The deployment key becomes the token sent in the lookup URL and passed to signature
        // verification.
        String key = PrefsStore.getDeploymentKey(context);
        this.downloader = new DscDownloader(key, this.context);
        this.broadcaster = BroadcastManager.getInstance(this.context);
        this.metaStore = new DscStore(this.configStore);
        // expiryTimer is still null here, so this call finds no active timer to shut down.
        stopPeriodicUpdate();
    }

    /**
     * This function pulls down the configuration. It is a blocking call and
     * <b>should never be called from the main thread of an Android application.</b>
     *
     * @param overrideDontChange Whether to broadcast the result after a successful update.
     */
    public void refreshConfig(boolean overrideDontChange) {
        String lastSignature = null;
        synchronized (updateLock) {
            // Read before fetching because fetchConfig overwrites the stored signature on success;
            // comparing old and new afterwards tells whether the server sent the same signed
            // configuration again.
            lastSignature = getLastSignature();
            // Rebuilds the downloader from the stored deployment key if the field was cleared;
            // without a context that is impossible, and the refresh ends with no broadcast.
            if (downloader == null) {
                // for some reason our context has been lost, just return and try later.
                if (context == null) {
                    return;
                }
                String token = PrefsStore.getDeploymentKey(context);
                downloader = new DscDownloader(token, context);
            }
            DscResult result = downloader.fetchConfig();

            // The only outcome broadcast with SIGNATURE_FAILURE set; the local configuration is
            // kept.
            if (result.signatureFailed) {
                broadcastResult(false, false, true);
                return;
            } else {
                if (result.updated) {
                    String config = result.configJson;

                    if (config != null) {
                        // An empty map means invalid JSON or a top-level value that is not an
                        // object; then nothing is cleared, written or broadcast.
                        Map<String, String> keys = parseConfigKeys(config);
                        if (!keys.isEmpty()) {
                            // Wipes every stored value, the metadata entry included, because
                            // metaStore shares these preferences; commit is synchronous, so the
                            // clear lands before the writes below.
                            SharedPreferences.Editor editor = ((PreferenceStore) this.configStore).prefs.edit();
                            editor.clear();
                            editor.commit();
                            // Make sure to set the meta data before we rewrite all the local values.
                            String timestamp = Long.toString(System.currentTimeMillis());
                            SharedPreferences.Editor metaEditor = ((PreferenceStore) this.metaStore.store).prefs.edit();
                            metaEditor.putString("updateManagerMeta", timestamp);
                            metaEditor.commit();
                            // go through the values and set them
                            for (Map.Entry<String, String> entry : keys.entrySet()) {
                                // A configuration key named updateManagerMeta would overwrite the
                                // timestamp written above, as both live in the same preferences.
                                String key = entry.getKey();
                                String val = entry.getValue();
                                ((PreferenceStore) this.configStore).putString(key, val);
                            }
                            // The whole raw document is stored apart from the per-key values; the
                            // literal string "-32768" takes its place when the encoded form is
                            // null.
                            String encodedConfig = R$drawable.c(result.configJson.getBytes());
                            if (encodedConfig == null) {
                                encodedConfig = "-32768";
                            }
                            PrefsStore.writeStringPref(this.context, null, "dev_config_1", encodedConfig);
                            String newSig = getLastSignature();
                            // Example: signature "abc" before the fetch and "abc" after gives
                            // noChange true; a null new signature gives false.
                            boolean noChange = newSig != null && newSig.equals(lastSignature);
                            // When false the stores are still rewritten but no broadcast is sent.
                            if (overrideDontChange) {
                                broadcastResult(true, noChange, false);
                            }
                        }
                    } else {
                        broadcastResult(false, false, false);
                        ReportLogger.log(LogLevel.INFO.level,
                                "TUDSCUpdateManager",
                                "Refresh configuration did not replace local, due to no configuration downloaded.",
                                null);
                    }
                } else {
                    // Covers every non-updated outcome except a signature failure: time drift,
                    // expiry, HTTP error, failed download or exception.
                    broadcastResult(false, false, false);
                    ReportLogger.log(LogLevel.INFO.level,
                            "TUDSCUpdateManager",
                            "Refresh configuration did not replace local, due to no configuration downloaded.",
                            null);
                }
            }
            return;
        }
    }

    /**
     * Broadcast the result of the configuration retrieval to any listeners.
     *
     * @param updated    Whether the receiver should treat the configuration as a new/updated configuration.
     * @param dontNotify Whether the configuration is unchanged.
     */
    public final void broadcastResult(boolean updated, boolean dontNotify, boolean signatureFailed) {
        // Listeners match on this action string and read the three boolean extras by these exact
        // names.
        Intent intent = new Intent("TU: Configuration_Refreshed");
        intent.putExtra("TU: UNCHANGED_CONFIGURATION", dontNotify);
        intent.putExtra("TU: DOWNLOAD_DSC_SUCCESS", updated);
        intent.putExtra("SIGNATURE_FAILURE", signatureFailed);
        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Writes "0" to the metadata key that refreshConfig fills with the current time in
     * milliseconds after a successful update.
     */
    public void resetMeta() {
        String timestamp = Long.toString(0L);
        SharedPreferences.Editor editor = ((PreferenceStore) this.metaStore.store).prefs.edit();
        editor.putString("updateManagerMeta", timestamp);
        editor.commit();
    }

    /**
     * Keeps each top-level key with its value re-serialized as a JSON string, so every value must
     * itself be an object. Example: {"a":{"x":1}} yields a -> {"x":1}, while {"a":{"x":1},"b":2}
     * throws on b and returns an empty map, never a partial one.
     */
    public final Map<String, String> parseConfigKeys(String rawConfig) {
        Map<String, String> keyValPairs = new HashMap<>();

        // Invalid JSON
        if (rawConfig == null || rawConfig.isEmpty() || !rawConfig.startsWith("{")) {
            ReportLogger.log(LogLevel.INFO.level,
                    "TUDSCUpdateManager",
                    "Invalid DSC configuration. Result is:[" + rawConfig + "]",
                    null);
            return keyValPairs;
        }

        try {
            JSONObject json = new JSONObject(rawConfig);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = json.getJSONObject(key).toString();
                keyValPairs.put(key, val);
            }
        } catch (Exception e) {
            ReportLogger.log(LogLevel.WARNING.level,
                    "TUDSCUpdateManager",
                    "Problem pulling top-level keys out of raw configuration.",
                    e);
            keyValPairs.clear();
        }
        return keyValPairs;
    }

    /**
     * Reads the signature fetchConfig stores after each verified download; null before the first
     * one.
     */
    public String getLastSignature() {
        return PrefsStore.getDefaultPref(this.context,
                "LastSuccessfulDSCSignature");
    }

    /**
     * The stored expiry is in seconds and is scaled to milliseconds, e.g. "3600" becomes 3,600,000
     * ms past the epoch. A missing value gives the epoch itself, so the periodic check sees it as
     * passed and refreshes; a non-numeric value throws NumberFormatException.
     */
    public Date getExpiryTime() {
        String expiry = PrefsStore.getDefaultPref(this.context, "LastDSCExpiryTime");
        if (expiry == null) {
            return new Date(0);
        }
        long longExpiry = 1000 * Long.parseLong(expiry);
        return new Date(longExpiry);

    }

    /**
     * Outcome of one fetch. The constructor takes signatureFailed first and updated last, unlike
     * the field order, so check argument positions when creating one.
     */
    public static class DscResult {
        public final boolean updated;
        public final boolean signatureFailed;
        public final String configJson;

        public DscResult(boolean signatureFailed, String configJson, boolean updated) {
            this.signatureFailed = signatureFailed;
            this.configJson = configJson;
            this.updated = updated;
        }
    }

    /**
     * Values taken from response headers: expiryTime in seconds, the raw salt header and the
     * signature.
     */
    public static final class DscData {
        public Long expiryTime;
        public String timeSecondsSalt;
        public String signature;
    }

    /**
     * Uses the first value of each header. A null salt value gives expiry 0, which fetchConfig
     * treats as expired; a missing Signature header gives an empty string.
     */
    public static DscData parseDscHeaders(Map<String, List<String>> headers) throws UnsupportedEncodingException {
        DscData result = new DscData();

        result.timeSecondsSalt = headers.get("uTimeSecondsSalt").get(0);
        if (result.timeSecondsSalt != null) {
            // The derived value must parse as a long, or NumberFormatException reaches
            // fetchConfig's catch.
            result.expiryTime = Long.valueOf(R$drawable.f(result.timeSecondsSalt));
        } else {
            result.expiryTime = 0L;
        }
        result.signature = headers.containsKey("Signature")
                ? headers.get("Signature").get(0) : "";
        return result;
    }

    /**
     * Performs one download and validation per fetchConfig call, reusing the process-wide
     * HttpDownloader.instance.
     */
    public static class DscDownloader {
        public HttpDownloader fetcher;
        public final String token;
        public final Context context;

        public DscDownloader(String token, Context context) {
            // Creates the shared downloader the first time any DscDownloader is built.
            if (HttpDownloader.instance == null) {
                HttpDownloader.instance = new HttpDownloader();
            }
            this.fetcher = HttpDownloader.instance;
            this.token = token;
            this.context = context;
        }

        /**
         * Returns updated with the body only when server time is within maxTimeDrift, expiry is in
         * the future, status is below 400 and the signature verifies; every other path returns a
         * result with no body.
         */
        public DscResult fetchConfig() {
            try {
                // first get a fresh download with as few constraints as possible.
                URL url = buildLookupUrl();
                // Restores a cleared fetcher from the shared instance when a context exists.
                if (this.fetcher == null) {
                    if (this.context == null) {
                        return new DscResult(false, null, false);
                    } else {
                        if (HttpDownloader.instance == null) {
                            HttpDownloader.instance = new HttpDownloader();
                        }
                        this.fetcher = HttpDownloader.instance;
                    }
                }

                TelemetryParcelable result = this.fetcher.fetch(url);
                if (result == null) {
                    ReportLogger.log(LogLevel.INFO.level,
                            "TUDSCUpdateManager",
                            "Downloading DSC config failed #1.",
                            null);
                    return new DscResult(false, null, false);
                }

                byte[] bodyBytes = ((HttpResponse) result).body;
                String body;
                // A missing or empty body becomes the empty string; a decoding failure substitutes
                // the literal "-32768", which then goes through signature verification like any
                // body.
                if (bodyBytes != null && bodyBytes.length != 0) {
                    try {
                        body = new String(bodyBytes, "UTF-8");
                    } catch (Exception e) {
                        ReportLogger.log(LogLevel.WARNING.secondaryLevel,
                                "TUStandardByteProcessing",
                                e.getMessage(),
                                e);
                        body = "-32768";
                    }
                } else {
                    body = "";
                }
                DscData result1 = DscUpdateManager.parseDscHeaders(((HttpResponse) result).headers);
                // Both sides are in seconds: the header expiry is compared with the current time
                // divided by 1000.
                long expiryTime = result1.expiryTime;
                long currentTime = System.currentTimeMillis() / 1000;
                boolean expired = (expiryTime < currentTime);

                //Verify that local time is in sync with server time
                long timeDrift = Math.abs(currentTime - ((HttpResponse) result).serverTime);
                boolean validServerTime = timeDrift < ConfigHolder.get().maxTimeDrift;

                //If valid time check is false fail without checking other reasons for failure
                if(!validServerTime) {
                    ReportLogger.log(LogLevel.WARNING.level,
                            "TUDSCUpdateManager",
                            "Time Server Validation failed",
                            null);
                    FallbackManager.handleFailure(false, true, false, false);
                    return new DscResult(false, null, false);
                }

                if (!expired) {
                    String auth = result1.timeSecondsSalt;
                    String signature = result1.signature;

                    // Status 400 or above is logged at INFO and returned as a plain failure, not a
                    // signature failure.
                    if (((HttpResponse) result).statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                        ReportLogger.log(LogLevel.INFO.level,
                                "TUDSCUpdateManager",
                                "Deployment Configuration Not Available.",
                                null);
                        return new DscResult(false, null, false);
                    }

                    // Verifies the body against the token plus the salt and signature headers; a
                    // mismatch is the only path that sets signatureFailed.
                    boolean verified = SignatureVerifier.verifySignature(body, this.token, auth, signature);
                    if (!verified) {
                        ReportLogger.log(LogLevel.INFO.level,
                                "TUDSCUpdateManager",
                                "Downloaded DSC failed security check.",
                                null);
                        return new DscResult(true, null, false);
                    }

                    // store the new timestamp
                    long aHour = expiryTime;
                    // Stored only after verification, so these values belong to a configuration
                    // that passed the check; getExpiryTime and getLastSignature read them back.
                    PrefsStore.writeStringPref(this.context,
                            null,
                            "LastDSCExpiryTime",
                            String.valueOf(aHour));
                    PrefsStore.writeStringPref(this.context,
                            null,
                            "LastSuccessfulDSCSignature",
                            signature);
                    //Update Config is true
                    return new DscResult(false, body, true);
                } else {
                    if (expired) {
                        ReportLogger.log(LogLevel.WARNING.level,
                                "TUDSCUpdateManager",
                                "DSC Download Timestamp Expired",
                                null);
                    } else {
                        ReportLogger.log(LogLevel.WARNING.level,
                                "TUDSCUpdateManager",
                                "DSC Download Check Delta Timestamp Error",
                                null);
                    }
                }
            } catch (Exception e) {
                // Any exception from building the URL, fetching or parsing ends here and falls
                // through to the empty result below.
                ReportLogger.log(LogLevel.WARNING.level,
                        "TUDSCUpdateManager",
                        "DSC Download Check  Error: " + e.getMessage(),
                        e);
            }

            // Also reached after the expiry branch logs, so an expired response is reported the
            // same way as a failed download.
            return new DscResult(false, null, false);
        }

        /**
         * Build the URL to download the dynamic-serverConfiguration from.
         *
         * @return The URL object pointing to where the DSC is.
         */
        public final URL buildLookupUrl() {
            String urlBase = "";
            urlBase = "https://dsc.example/configurations/lookup";
            // The DSCLookupUrl setting points the lookup at another server.
            String lookupUrl = PrefsStore.getDefaultPref(this.context, "DSCLookupUrl");
            urlBase = lookupUrl != null ? lookupUrl : urlBase;

            int credentialsVersion = 3;
            int algorithmVersion = 1;
            // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale;
            // credential and algorithm versions are fixed at 3 and 1.
            String url = String.format(Locale.ENGLISH, "%s?token=%s&credentialVersion=%d&algorithmVersion=%d&os=android&osVersion=%s&sdkVersion=%s&apiVersion=%d",
                    urlBase, this.token, credentialsVersion, algorithmVersion, Build.VERSION.RELEASE, "11.1.9", Build.VERSION.SDK_INT);
            URL toReturn = null;
            try {
                // Returns null after logging when the formatted string is not a valid URL, such as
                // a preference value with no scheme.
                toReturn = new URL(url);
            } catch (Exception e) {
                ReportLogger.log(LogLevel.WARNING.level, "TUDSCUpdateManager", e.getMessage(), e);
            }

            return toReturn;
        }
    }

    /**
     * Holds the store that refreshConfig writes the updateManagerMeta timestamp into; here it is
     * the same object as configStore.
     */
    public static class DscStore {
        public final ServiceHook store;

        public DscStore(ServiceHook store) {
            this.store = store;
        }
    }

    public void startPeriodicUpdate() {
        synchronized (expiryLock) {
            try {
                // Skips setup while a live timer exists, so repeated calls do not add schedules.
                if (!isTimerActive()) {
                    // Re-reads the stored expiry on every tick, so a refresh that stores a later
                    // expiry holds off further refreshes until it passes; the refresh itself
                    // blocks the timer thread.
                    final Runnable checkExpiryTime = new Runnable() {
                        public void run() {
                            ReportLogger.log(LogLevel.INFO.level,
                                    "TUDSCUpdateManager",
                                    "Expiry Time: " + getExpiryTime(),
                                    null);
                            Date nowDate = new Date();
                            if (nowDate.after(getExpiryTime())) {
                                refreshConfig(true);
                            }
                        }
                    };

                    expiryTimer = Executors.newScheduledThreadPool(1);
                    long checkConfigInterval = intervalSeconds;
                    long checkConfigInitialDelay = initialDelay;
                    // Example: intervalSeconds 600 and initialDelay 30 check at 30 s and then
                    // every 600 s; intervalSeconds 0 forces 3600 s with no initial delay, ignoring
                    // initialDelay.
                    if (checkConfigInterval == 0L) {
                        checkConfigInterval = 3600;
                        checkConfigInitialDelay = 0L;
                    }

                    if (expiryTimer != null && !expiryTimer.isShutdown()) {
                        // Fixed-rate runs never overlap on this single thread, and an exception
                        // escaping the task cancels all later runs.
                        expiryTimer.scheduleAtFixedRate(checkExpiryTime,
                                checkConfigInitialDelay,
                                checkConfigInterval,
                                TimeUnit.SECONDS);
                    }
                }
            } catch (RejectedExecutionException e) {
                ReportLogger.log(LogLevel.WARNING.level,
                        "TUDSCUpdateManager",
                        "Error while scheduling Runnable in esTimer.",
                        e);
            } catch (Exception e) {
                ReportLogger.log(LogLevel.ERROR.level,
                        "TUDSCUpdateManager",
                        "Error while starting DSC periodic updater.",
                        e);
            }
        }
    }


    public void stopPeriodicUpdate() {
        synchronized (expiryLock) {
            if (isTimerActive()) {
                // shutdownNow interrupts a check in progress; a later start builds a fresh
                // executor because isTimerActive then reports false.
                expiryTimer.shutdownNow();
            }
        }
    }

    public boolean isTimerActive() {
        return expiryTimer != null && !expiryTimer.isShutdown();
    }
}
