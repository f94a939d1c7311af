/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package app.qos;

/** A WifiManager call failed, or no WifiManager could be had. */
public class WifiException extends Exception {
    public WifiException(String message) {
        super(message);
    }
}
