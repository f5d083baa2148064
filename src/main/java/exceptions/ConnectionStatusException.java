/*
 * Unchecked SDK exception whose text is the caller's description of the connection problem.
 */
package exceptions;

public class ConnectionStatusException extends SerializableException {

    public ConnectionStatusException(String message) {
        super(message);
    }
}
