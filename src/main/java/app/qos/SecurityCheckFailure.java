/*
 * Specializes CheckException with a message-only constructor that passes its text to the parent.
 */
package app.qos;

public class SecurityCheckFailure extends CheckException {

    public SecurityCheckFailure(String message) {
        super(message);
    }
}
