package modules.AtacPurchaseModule.dataStructureModule.ticketToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the ticket token request: the user and the purchase session's GUID (the SessionID
 * of the purchase URL).
 */
public class TicketTokenRequest {

    public static JSONObject create(long userId, String userToken) throws JSONException {
        return new JSONObject().put("UserId", userId).put("UserToken", userToken);
    }
}
