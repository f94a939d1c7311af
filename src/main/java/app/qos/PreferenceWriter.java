package app.qos;

/** A store that the configuration updater writes to. */
public interface PreferenceWriter extends ServiceHook {
}
