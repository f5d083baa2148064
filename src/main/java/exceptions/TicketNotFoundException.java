/*
 * Unchecked SDK exception with the fixed text "Ticket not found".
 */
package exceptions;

public class TicketNotFoundException extends SerializableException {

    public TicketNotFoundException() {
        super("Ticket not found");
    }
}
