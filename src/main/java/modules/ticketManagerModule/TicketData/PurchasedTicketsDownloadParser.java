/*
 * Stores the purchased tickets download answer as rows of the Purchased_Tickets table, creating
 * the table first when it is missing. parse writes all tickets in one transaction through
 * parsePurchasedTicket, which maps the four name arrays onto prefixed columns. It skips a ticket
 * that was activated on this device while the server still reports it inactive. The db and values
 * fields set by parse are reused for every ticket, so db must be set before parsePurchasedTicket
 * runs.
 */
package modules.ticketManagerModule.TicketData;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import core.SdkPreferences;
import core.TicketDatabase;
import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import modules.userAccountManagerModule.AccountUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's purchased tickets (PurchasedTickets array) in Purchased_Tickets, each field
 * under the column of the same name, dates as JSON dates. The optional AccountDeferred and
 * DeferredUntil update the user's deferral. Returns 0 with "response" true, or 2 with a
 * ParserException under "exception".
 */
public class PurchasedTicketsDownloadParser extends DownloadUtils.Parser {

    /**
     * Read with getLong and stored under the prefix plus the same name, for example TicketState
     * becomes Purchased_Tickets_TicketState.
     */
    private static final String[] numbers = {"PurchasedTicketId", "TicketState", "TicketTypeId", "ConcessionId", "Price",
            "PeriodOfValidity", "TimeOfValidity", "ExpirationDays", "SaleId", "TransferStatus"};
    private static final String[] texts = {"ConcessionName", "ServerData", "RouteName", "TicketTypeDescription",
            "TicketTypeName", "ZoneName", "Currency", "TicketToken"};
    /**
     * Dates arrive as JSON date strings and are stored as the number JsonDateUtils.parseJsonDate
     * returns.
     */
    private static final String[] dates = {"ActivatedDate", "PurchasedDate", "StartDateTime", "EndDateTime", "ExpiredDate",
            "SingleRideActivationDate"};
    /**
     * Booleans are stored as 1 or 0.
     */
    private static final String[] flags = {"IsActive", "IsPersonalized", "IsSingleRide"};
    private static final String prefix = "Purchased_Tickets_";

    protected TicketDatabase db;
    protected ContentValues values;

    @Override
    public int parse(Context context, JSONObject response, Bundle extras) {
        try {
            db = TicketDatabase.getInstance(context);
            // This runs on every download, and IF NOT EXISTS leaves an existing table and its
            // columns as they are.
            db.execute("CREATE TABLE IF NOT EXISTS Purchased_Tickets (Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, Purchased_Tickets_TicketState INTEGER NOT NULL,"
                    + "Purchased_Tickets_TicketTypeId INTEGER, Purchased_Tickets_ConcessionId INTEGER, Purchased_Tickets_ActivatedDate INTEGER, Purchased_Tickets_ConcessionName TEXT,"
                    + " Purchased_Tickets_Fields TEXT, Purchased_Tickets_ServerData TEXT, Purchased_Tickets_IsActive BOOLEAN, Purchased_Tickets_Price INTEGER,"
                    + " Purchased_Tickets_PurchasedDate INTEGER, Purchased_Tickets_RouteName TEXT, Purchased_Tickets_TicketTypeDescription TEXT,"
                    + " Purchased_Tickets_TicketTypeName TEXT, Purchased_Tickets_ZoneName TEXT, Purchased_Tickets_StartDateTime INTEGER,"
                    + " Purchased_Tickets_EndDateTime INTEGER, Purchased_Tickets_PeriodOfValidity INTEGER, Purchased_Tickets_TimeOfValidity INTEGER,"
                    + " Purchased_Tickets_ExpiredDate INTEGER, Purchased_Tickets_Currency TEXT, Purchased_Tickets_TicketToken TEXT, Purchased_Tickets_ExpirationDays INTEGER,"
                    + "Purchased_Tickets_IsPersonalized INTEGER,Purchased_Tickets_IsSingleRide INTEGER,Purchased_Tickets_SingleRideActivationDate INTEGER,"
                    + "Purchased_Tickets_SaleId INTEGER,Purchased_Tickets_TransferStatus INTEGER);");
            values = new ContentValues();
            JSONArray tickets = response.getJSONArray("PurchasedTickets");
            // An exception from any ticket skips markTransactionSuccessful, so the transaction
            // ends unmarked and parse returns 2.
            db.beginTransaction();
            try {
                for (int i = 0; i < tickets.length(); i++) {
                    parsePurchasedTicket(context, tickets.getJSONObject(i), null);
                }
                db.markTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The deferral changes only when AccountDeferred is present. A null DeferredUntil
            // stores 0, which getDeferralInfo reports as never deferred.
            if (response.has("AccountDeferred")) {
                AccountUtils.setDeferral(SdkPreferences.getInstance(context), response.getBoolean("AccountDeferred"),
                        response.isNull("DeferredUntil") ? 0 : JsonDateUtils.parseJsonDate(response.getString("DeferredUntil")));
            }
            extras.putBoolean("response", true);
        } catch (Exception ex) {
            VmtLog.error(ex.toString());
            extras.putSerializable("exception", new ParserException(ex.getMessage()));
            return 2;
        }
        return 0;
    }

    /**
     * Stores one ticket (replacing a stored one with the same id, unless that one was activated
     * here and the server's is not) and returns its id. row holds the column values to fill; null
     * uses the parser's own.
     */
    protected long parsePurchasedTicket(Context context, JSONObject ticket, ContentValues row) throws JSONException {
        long id = ticket.getLong("PurchasedTicketId");
        // optBoolean gives false when IsActive is missing, so a missing flag also counts as
        // inactive. For example, a row stored with IsActive 1 after an offline activation keeps
        // its local values when the server returns the ticket with IsActive false.
        if (!ticket.optBoolean("IsActive") && isActivatedHere(id)) {
            // activated on this device and not yet known to the server: the stored ticket stays
            return id;
        }
        ContentValues v = row != null ? row : values;
        // Clearing drops the previous ticket's values, since the same ContentValues is reused for
        // each ticket.
        v.clear();
        // TicketState is NOT NULL, so 0 is put first and then replaced by the ticket's own value
        // when it has one.
        v.put(prefix + "TicketState", 0);
        for (String name : numbers) {
            // isNull is true for a missing key as well as for JSON null, so absent fields are left
            // out of the row.
            if (!ticket.isNull(name)) v.put(prefix + name, ticket.getLong(name));
        }
        for (String name : texts) {
            if (!ticket.isNull(name)) v.put(prefix + name, ticket.getString(name));
        }
        for (String name : dates) {
            if (!ticket.isNull(name)) v.put(prefix + name, JsonDateUtils.parseJsonDate(ticket.getString(name)));
        }
        for (String name : flags) {
            if (!ticket.isNull(name)) v.put(prefix + name, ticket.getBoolean(name) ? 1 : 0);
        }
        // Fields is stored as the JSON text of the array.
        if (!ticket.isNull("Fields")) v.put(prefix + "Fields", ticket.getJSONArray("Fields").toString());
        // By the method's contract, this replaces any stored row with the same PurchasedTicketId.
        db.insertRow("Purchased_Tickets", v);
        return id;
    }

    private boolean isActivatedHere(long id) {
        Cursor cursor = db.queryColumns("Purchased_Tickets_IsActive", "Purchased_Tickets",
                new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{Long.toString(id)}, null);
        // Only a stored row with IsActive exactly 1 counts; when there is no row the result is
        // false.
        boolean active = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return active;
    }
}
