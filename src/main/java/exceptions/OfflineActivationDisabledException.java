/*
 * Unchecked SDK exception with the fixed text "Offline activation is disabled".
 */
package exceptions;

public class OfflineActivationDisabledException extends SerializableException {

    public OfflineActivationDisabledException() {
        super("Offline activation is disabled");
    }
}
