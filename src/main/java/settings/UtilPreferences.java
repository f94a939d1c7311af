package settings;

import app.qos.PrefsStore;

/** The SDK's preference store under the name the merged helpers use. */
public class UtilPreferences extends PrefsStore {
}
