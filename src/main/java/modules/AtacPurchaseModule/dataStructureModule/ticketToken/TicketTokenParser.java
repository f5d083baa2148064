/*
 * Turns the ticket token answer into Bundle extras for the download callback, building the
 * OrderedTicket first and then storing the token, the price and the ticket. Any failure, such as a
 * missing OrderedTicket object or TicketToken, is caught and reported as return code 2 with a
 * ParserException under "exception".
 */
package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONObject;

/**
 * Reads TicketToken, Price and the OrderedTicket object into "ticketToken",
 * "purchasedTicketPrice" and "orderedTicket". Returns 0, or 2 with a ParserException.
 */
public class TicketTokenParser extends DownloadUtils.Parser {

    @Override
    public int parse(Context context, JSONObject response, Bundle extras) {
        try {
            // Logs the whole answer, token included, before any field is read.
            VmtLog.info(response.toString());
            JSONObject t = response.getJSONObject("OrderedTicket");
            OrderedTicket ticket = new OrderedTicket(t.optString("TicketTypeName", null), t.optString("TicketTypeDesc", null),
                    t.optString("CategoryName", null), t.optString("ZoneName", null), date(t, "StartDateTime"),
                    date(t, "EndDateTime"), t.optInt("PeriodOfValidity"), t.optInt("TimeOfValidity"),
                    t.optInt("ExpirationDays"), t.optInt("Price"), t.optBoolean("IsPersonalized"));
            extras.putString("ticketToken", response.getString("TicketToken"));
            // The top-level Price wins; without it the ordered ticket's price is used, so no Price
            // and an OrderedTicket Price of 150 give 150.
            extras.putInt("purchasedTicketPrice", response.optInt("Price", ticket.getPrice()));
            extras.putSerializable("orderedTicket", ticket);
        } catch (Exception ex) {
            // ex.getMessage() can be null, and then the ParserException has no text.
            extras.putSerializable("exception", new ParserException(ex.getMessage()));
            return 2;
        }
        return 0;
    }

    private static long date(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null, and both give 0 without calling
        // the date parser.
        return json.isNull(name) ? 0 : JsonDateUtils.parseJsonDate(json.optString(name));
    }
}
