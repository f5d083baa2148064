/*
 * Unchecked SDK exception with the fixed text "Invalid parameters".
 */
package exceptions;

public class InvalidParametersException extends SerializableException {

    public InvalidParametersException() {
        super("Invalid parameters");
    }
}
