/*
 * Unchecked SDK exception built either from the ticket's state, giving "Ticket state: " plus the
 * state's string form, or from a free reason.
 */
package exceptions;

import modules.ticketManagerModule.TicketData.PurchasedTicket;

public class TicketCanNotBeActivatedException extends SerializableException {

    public TicketCanNotBeActivatedException(PurchasedTicket.TicketStateEnum state) {
        super("Ticket state: " + state);
    }

    public TicketCanNotBeActivatedException(String reason) {
        super(reason);
    }
}
