/*
 * A checked exception that carries only a message; SdkManager.init throws it for a context that is
 * not an application.
 */
package app.qos;

/**
 * A check of the QoS SDK's arguments or state failed.
 */
public class CheckException extends Exception {
    public CheckException(String message) {
        super(message);
    }
}
