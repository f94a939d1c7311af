/*
 * Captures one ApplicationExitInfo record as plain fields and renders it as a JSON string. The
 * constructor copies each value, but keeps the -16384 defaults when the record has no description
 * or a non-positive PSS. It also reads the whole trace stream into one string. toString turns the
 * importance and reason codes into constant names and falls back to the decimal code for values
 * outside its tables.
 */
package app.qos;

import android.annotation.SuppressLint;
import android.app.ApplicationExitInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import com.tutelatechnologies.sdk.framework.LogLevel;

public class AppExitInfo {
    /**
     * Every field starts at -16384, or that number as text, and keeps it when the constructor
     * cannot fill it, so an unfilled value shows up as -16384 in the JSON.
     */
    public String description = "-16384";
    public int importance = -16384;
    public int packageUid = -16384;
    public String processName = "-16384";
    public long pss = -16384;
    public int reason = -16384;
    public long timestamp = -16384;
    public String trace = "-16384";

    public String getReasonName() {
        // Maps the ApplicationExitInfo REASON_* codes 0 to 13 to their constant names; any other
        // code, including the -16384 default, comes back as its decimal text, e.g. 14 gives "14".
        switch (this.reason) {
            case 0:
                return "REASON_UNKNOWN";
            case 1:
                return "REASON_EXIT_SELF";
            case 2:
                return "REASON_SIGNALED";
            case 3:
                return "REASON_LOW_MEMORY";
            case 4:
                return "REASON_CRASH";
            case 5:
                return "REASON_CRASH_NATIVE";
            case 6:
                return "REASON_ANR";
            case 7:
                return "REASON_INITIALIZATION_FAILURE";
            case 8:
                return "REASON_PERMISSION_CHANGE";
            case 9:
                return "REASON_EXCESSIVE_RESOURCE_USAGE";
            case 10:
                return "REASON_USER_REQUESTED";
            case 11:
                return "REASON_USER_STOPPED";
            case 12:
                return "REASON_DEPENDENCY_DIED";
            case 13:
                return "REASON_OTHER";
            default:
                return String.valueOf(this.reason);
        }
    }

    @SuppressLint("WrongConstant")
    public AppExitInfo(ApplicationExitInfo aei) {
        if (aei.getDescription() != null) {
            this.description = aei.getDescription();
        }
        this.importance = aei.getImportance();
        this.packageUid = aei.getPackageUid();
        this.processName = aei.getProcessName();
        // Only a positive PSS replaces the default, so a zero reading stays -16384.
        if (aei.getPss() > 0) {
            this.pss = aei.getPss();
        }
        this.reason = aei.getReason();
        this.timestamp = aei.getTimestamp();
        try {
            InputStream traceStream = aei.getTraceInputStream();
            if (traceStream != null) {
                try {
                    // readLine drops line terminators and the lines are appended with no
                    // separator, so a trace "a\nb" is stored as "ab".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(traceStream));
                    StringBuilder sb = new StringBuilder();
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                    }
                    this.trace = sb.toString();
                } catch (Throwable error) {
                    try {
                        traceStream.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                    throw error;
                }
            }
            // The success path closes the stream here; the failure path has already closed it
            // above.
            if (traceStream != null) {
                traceStream.close();
            }
        } catch (IOException e) {
            // -32768 marks a trace stream that failed, as opposed to -16384 when no stream was
            // offered; a failing close below also overwrites a trace that was read in full.
            this.trace = "-32768";
            ReportLogger.log(LogLevel.WARNING.priority, "TUApplicationExitInfo",
                    android.support.v4.media.LogMessage.of("IOException reading trace stream: ").append(e.getMessage())
                    .toString(), e);
        }
    }

    @Override
    public String toString() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("description", this.description);
            String importanceName;
            // Names the RunningAppProcessInfo importance levels: 130 and 230 both read as
            // PERCEPTIBLE, 150 and 325 both read as TOP_SLEEPING, and any other value falls back
            // to its decimal text.
            switch (this.importance) {
                case 100:
                    importanceName = "IMPORTANCE_FOREGROUND";
                    break;
                case 125:
                    importanceName = "IMPORTANCE_FOREGROUND_SERVICE";
                    break;
                case 130:
                case 230:
                    importanceName = "IMPORTANCE_PERCEPTIBLE";
                    break;
                case 150:
                case 325:
                    importanceName = "IMPORTANCE_TOP_SLEEPING";
                    break;
                case 200:
                    importanceName = "IMPORTANCE_VISIBLE";
                    break;
                case 300:
                    importanceName = "IMPORTANCE_SERVICE";
                    break;
                case 350:
                    importanceName = "IMPORTANCE_CANT_SAVE_STATE";
                    break;
                case 400:
                    importanceName = "IMPORTANCE_CACHED";
                    break;
                case 500:
                    importanceName = "IMPORTANCE_EMPTY";
                    break;
                case 1000:
                    importanceName = "IMPORTANCE_GONE";
                    break;
                default:
                    importanceName = String.valueOf(this.importance);
                    break;
            }
            jsonData.put("importance", importanceName);
            jsonData.put("packageUid", this.packageUid);
            jsonData.put("processName", this.processName);
            jsonData.put("pss", this.pss);
            jsonData.put("reason", getReasonName());
            jsonData.put("timestamp", this.timestamp);
            jsonData.put("trace", this.trace);
        } catch (JSONException e) {
            ReportLogger.log(LogLevel.WARNING.priority, "TUApplicationExitInfo",
                    android.support.v4.media.LogMessage.of("Failed to serialize: ").append(e.getMessage()).toString(), e);
        }
        return jsonData.toString();
    }
}
