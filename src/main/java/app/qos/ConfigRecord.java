/*
 * Declares a configuration record built from a string key and a callback.
 */
package app.qos;

public class ConfigRecord {

    public ConfigRecord(String key, ConfigCallback cb) {

    }
}
