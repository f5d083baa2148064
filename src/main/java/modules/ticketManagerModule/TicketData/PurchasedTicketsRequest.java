package modules.ticketManagerModule.TicketData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the purchased tickets download: {"UserId": id}.
 */
public class PurchasedTicketsRequest {

    public static JSONObject create(long userId) throws JSONException {
        return new JSONObject().put("UserId", userId);
    }
}
