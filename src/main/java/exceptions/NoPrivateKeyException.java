/*
 * Unchecked SDK exception with the fixed text "No private key stored".
 */
package exceptions;

public class NoPrivateKeyException extends SerializableException {

    public NoPrivateKeyException() {
        super("No private key stored");
    }
}
