/*
 * Builds the upload body from TicketDatabase.loadOfflineActivatedTickets. Each stored activation
 * becomes one object with its id, three dates converted by JsonDateUtils.toJsonDate and its
 * coordinates, and the array is wrapped together with the user id.
 */
package modules.ticketManagerModule.TicketData;

import core.SdkDatabase;
import core.logging.JsonDateUtils;

import exceptions.NoTicketsToUploadException;

import modules.ticketManagerModule.TicketDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the activated tickets upload: the user and every stored offline activation, dates
 * as JSON dates.
 */
public class ActivatedTicketsUploadRequest {

    public static JSONObject create(long userId, SdkDatabase db) throws JSONException, NoTicketsToUploadException {
        JSONArray tickets = new JSONArray();
        for (OfflineActivatedTicket ticket : TicketDatabase.loadOfflineActivatedTickets(db)) {
            tickets.put(new JSONObject()
                    .put("PurchasedTicketId", ticket.getPurchasedTicketId())
                    .put("ActivatedDate", toJsonDate(ticket.getActivatedDate()))
                    .put("ExpiredDate", toJsonDate(ticket.getExpiredDate()))
                    .put("SingleRideActivationDate", toJsonDate(ticket.getSingleRideActivationDate()))
                    .put("Latitude", ticket.getLatitude())
                    .put("Longitude", ticket.getLongitude()));
        }
        // With no stored activations the body still goes out, with an empty ActivatedTickets
        // array.
        return new JSONObject().put("UserId", userId).put("ActivatedTickets", tickets);
    }

    private static Object toJsonDate(String milliseconds) {
        // A null date is sent as JSON null instead of being converted, so the key is still present
        // in the object, for example SingleRideActivationDate on a ticket with no single ride.
        return milliseconds == null ? JSONObject.NULL : JsonDateUtils.toJsonDate(milliseconds);
    }
}
