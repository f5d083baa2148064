/*
 * Unchecked; FlashPassProvider throws it when no stored animation falls on today.
 */
package exceptions;

public class NoFlashPassAnimationsException extends SerializableException {

    public NoFlashPassAnimationsException() {
        super("No FlashPass animation for today");
    }
}
