/*
 * Refreshes the stored session through SessionStore on whatever thread runs the task, then tells
 * SessionStore whether the session changed. The three flags are set by the constructor and read
 * only in run.
 */
package app.qos;

import android.content.Context;

import com.tutelatechnologies.sdk.framework.SessionStore;

public class SessionRefreshTask implements Runnable {
    public Context context = null;
    public boolean enabled = false;
    public boolean force = false;

    public SessionRefreshTask(Context context, boolean enabled, boolean force) {
        this.context = context;
        this.enabled = enabled;
        this.force = force;
    }

    @Override
    public void run() {
        boolean changed = false;
        // When enabled, a change means a non-null id after the refresh that differs from the id
        // before it. "a" to "b" is true and null to "b" is true, while "a" to "a" or "a" to null
        // is false.
        if (enabled) {
            String curr = SessionStore.getCurrentId();
            SessionStore.refresh(context, enabled, force);
            String updated = SessionStore.getCurrentId();
            if(curr != null){
                changed = updated != null && !curr.equals(updated);
            }else{
                changed = updated != null;
            }
        } else {
            SessionStore.refresh(context, false, force);
            changed = true;
        }

        SessionStore.notifyChanged(changed);
    }
}
