/*
 * Turns the NR state of a ServiceState into a ConnectionStatus. It first asks the platform through
 * reflection and, if allowed, falls back to the state's text.
 */
package app.qos;

import android.telephony.ServiceState;

import com.tutelatechnologies.sdk.framework.ConnectionStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the NR state that ServiceState keeps from the SDK's view. */
public class ServiceStateParser {
    /**
     * CONNECTED for NR_STATE_CONNECTED (3), UNKNOWN for any other state. The state comes from
     * ServiceState's hidden getNrState(), or with parseText from its "nrState=" text when that call
     * fails; fallback when there is no state or neither gives one.
     */
    public static ConnectionStatus getNrState(ServiceState state, ConnectionStatus fallback, boolean parseText) {
        if (state == null) return fallback;
        Integer nrState = null;
        try {
            // getMethod throws when the platform has no getNrState, and so does a result that is
            // not an Integer; both cases go to the text fallback.
            nrState = (Integer) ServiceState.class.getMethod("getNrState").invoke(state);
        } catch (Exception e) {
            Matcher matcher = Pattern.compile("nrState=(\\w+)").matcher(state.toString());
            // Only the word CONNECTED counts. Any other word, such as nrState=NONE, becomes 0 and
            // so UNKNOWN, not fallback. Without parseText, nrState stays null.
            if (parseText && matcher.find()) nrState = matcher.group(1).equals("CONNECTED") ? 3 : 0;
        }
        // A null from the reflective call also gives fallback.
        return nrState == null ? fallback : nrState == 3 ? ConnectionStatus.CONNECTED : ConnectionStatus.UNKNOWN;
    }
}
