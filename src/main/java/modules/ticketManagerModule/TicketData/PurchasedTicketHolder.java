/*
 * Lets code in other packages fill a PurchasedTicket. Each setter passes its value unchanged to
 * the ticket's setter of the same name, which this class can reach because it shares the ticket's
 * package. setTicket must be called first: until then ticket is null and every forwarding setter
 * throws NullPointerException.
 */
package modules.ticketManagerModule.TicketData;

import java.util.Date;

/**
 * Fills a PurchasedTicket from outside its package through its protected setters.
 */
public class PurchasedTicketHolder {

    /**
     * The holder never creates a ticket itself; it changes only the instance given to setTicket.
     */
    private PurchasedTicket ticket;

    /**
     * Returns the instance that was set, now carrying every value forwarded to it so far.
     */
    public PurchasedTicket getTicket() {
        return ticket;
    }

    public void setTicket(PurchasedTicket ticket) {
        this.ticket = ticket;
    }

    public void setTicketTypeId(int ticketTypeId) {
        ticket.setTicketTypeId(ticketTypeId);
    }

    public void setTicketId(long ticketId) {
        ticket.setTicketId(ticketId);
    }

    public void setTicketToken(String ticketToken) {
        ticket.setTicketToken(ticketToken);
    }

    public void setSingleRideActivationDate(Date singleRideActivationDate) {
        ticket.setSingleRideActivationDate(singleRideActivationDate);
    }

    /**
     * State values are the enums nested in PurchasedTicket and are passed on without any check.
     */
    public void setTicketState(PurchasedTicket.TicketStateEnum ticketState) {
        ticket.setTicketState(ticketState);
    }

    public void setTransferState(PurchasedTicket.TransferStateEnum transferStateEnum) {
        ticket.setTransferState(transferStateEnum);
    }

    public void setSingleMetroRide(boolean singleMetroRide) {
        ticket.setSingleMetroRide(singleMetroRide);
    }

    public void setConcessionId(int concessionId) {
        ticket.setConcessionId(concessionId);
    }

    public void setSaleId(long saleId) {
        ticket.setSaleId(saleId);
    }

    public void setRouteName(String routeName) {
        ticket.setRouteName(routeName);
    }

    /**
     * Start, end, expire and purchase dates are passed on as Date objects; none is checked against
     * the others here.
     */
    public void setStartDate(Date startDate) {
        ticket.setStartDate(startDate);
    }

    public void setPersonalized(boolean personalized) {
        ticket.setPersonalized(personalized);
    }

    public void setPeriodOfValidity(int periodOfValidity) {
        ticket.setPeriodOfValidity(periodOfValidity);
    }

    public void setTicketTypeName(String ticketTypeName) {
        ticket.setTicketTypeName(ticketTypeName);
    }

    public void setEndDate(Date endDate) {
        ticket.setEndDate(endDate);
    }

    public void setTimeOfValidity(int timeOfValidity) {
        ticket.setTimeOfValidity(timeOfValidity);
    }

    public void setTicketTypeDescription(String description) {
        ticket.setTicketTypeDescription(description);
    }

    public void setActivationTime(Date activationTime) {
        ticket.setActivationTime(activationTime);
    }

    /**
     * Price and currency are set by separate calls, and neither checks the other.
     */
    public void setPrice(int price) {
        ticket.setPrice(price);
    }

    public void setCurrency(String currency) {
        ticket.setCurrency(currency);
    }

    public void setExpireDate(Date expireDate) {
        ticket.setExpireDate(expireDate);
    }

    public void setExpirationDays(int expirationDays) {
        ticket.setExpirationDays(expirationDays);
    }

    public void setConcessionName(String concessionName) {
        ticket.setConcessionName(concessionName);
    }

    public void setPurchaseDate(Date purchaseDate) {
        ticket.setPurchaseDate(purchaseDate);
    }

    public void setZoneName(String zoneName) {
        ticket.setZoneName(zoneName);
    }

    /**
     * The fields and ticket data strings are passed on raw; nothing here parses them.
     */
    public void setFieldsJson(String fieldsJson) {
        ticket.setFieldsJson(fieldsJson);
    }

    public void setTicketData(String ticketData) {
        ticket.setTicketData(ticketData);
    }
}
