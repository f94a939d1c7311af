/*
 * An AppLogger.Listener implementation that declares no members of its own.
 */
package app.qos;

public class DefaultLogger implements AppLogger.Listener {
}
