/*
 * Unchecked SDK exception built either from the ticket's state, giving "Ticket state: " plus its
 * string form, or from a free reason.
 */
package exceptions;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketCanNotBeSignedException extends SerializableException {

    public TicketCanNotBeSignedException(PurchasedTicket.TicketStateEnum state) {
        super("Ticket state: " + state);
    }

    public TicketCanNotBeSignedException(String reason) {
        super(reason);
    }
}
