/*
 * Unchecked; TicketTokenParser wraps the message of any parsing failure in it.
 */
package exceptions;

public class ParserException extends SerializableException {

    public ParserException(String message) {
        super(message);
    }
}
