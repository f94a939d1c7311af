package app.qos;

/** Told when a configuration record changes. */
public interface ConfigCallback {
}
