/*
 * Serializable value built once by TicketTokenParser from the answer's OrderedTicket object and
 * passed to the callback in the result Bundle under "orderedTicket". Every field is set only in
 * the constructor and read through getters; there are no setters.
 */
package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import java.io.Serializable;

/**
 * The ticket a paid purchase session ordered, as the ticket token answer describes it.
 */
public class OrderedTicket implements Serializable {

    /**
     * The four text fields are null when the answer lacks them, because the parser uses optString
     * with a null fallback.
     */
    private String ticketTypeName;
    private String ticketTypeDesc;
    private String categoryName;
    private String zoneName;
    /**
     * Milliseconds from JsonDateUtils.parseJsonDate, or 0 when the answer's field is missing or
     * JSON null; the same holds for endDateTime.
     */
    private long startDateTime;
    private long endDateTime;
    /**
     * This and the next two counts are 0 when the answer lacks them, since the parser reads them
     * with optInt.
     */
    private int periodOfValidity;
    private int timeOfValidity;
    private int expirationDays;
    /**
     * Also the fallback for the answer's top-level Price when TicketTokenParser stores
     * "purchasedTicketPrice".
     */
    private int price;
    /**
     * False when IsPersonalized is missing, because optBoolean defaults to false.
     */
    private boolean personalized;

    public OrderedTicket(String ticketTypeName, String ticketTypeDesc, String categoryName, String zoneName,
                         long startDateTime, long endDateTime, int periodOfValidity, int timeOfValidity,
                         int expirationDays, int price, boolean personalized) {
        this.ticketTypeName = ticketTypeName;
        this.ticketTypeDesc = ticketTypeDesc;
        this.categoryName = categoryName;
        this.zoneName = zoneName;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.periodOfValidity = periodOfValidity;
        this.timeOfValidity = timeOfValidity;
        this.expirationDays = expirationDays;
        this.price = price;
        this.personalized = personalized;
    }

    public String getTicketTypeName() {
        return ticketTypeName;
    }

    public String getTicketTypeDesc() {
        return ticketTypeDesc;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public int getPeriodOfValidity() {
        return periodOfValidity;
    }

    public int getTimeOfValidity() {
        return timeOfValidity;
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    public int getPrice() {
        return price;
    }

    public boolean isPersonalized() {
        return personalized;
    }
}
