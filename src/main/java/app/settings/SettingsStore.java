/*
 * Declares a key-value settings store: typed setters for strings, booleans and longs, removal by
 * key, and getters that take a default.
 */
package app.settings;

public interface SettingsStore {
    
    void remove(String key);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    void putLong(String key, long value);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);
}
