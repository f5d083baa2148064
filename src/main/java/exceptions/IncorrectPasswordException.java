/*
 * Unchecked SDK exception with the fixed text "Incorrect password".
 */
package exceptions;

public class IncorrectPasswordException extends SerializableException {

    public IncorrectPasswordException() {
        super("Incorrect password");
    }
}
