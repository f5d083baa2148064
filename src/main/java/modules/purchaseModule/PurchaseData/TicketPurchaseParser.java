/*
 * Stores the tickets of a purchase response using the parsePurchasedTicket logic and the db and
 * values fields inherited from PurchasedTicketsDownloadParser. parse creates Purchased_Tickets if
 * it is absent and opens a transaction. It hands each PurchasedTickets entry to
 * parsePurchasedTicket and marks the transaction successful after the loop. The finally block ends
 * the transaction on both success and failure. On success the ticket id goes into extras as the
 * "response" long; on failure a ParserException goes under "exception" and parse returns 2.
 */
package modules.purchaseModule.PurchaseData;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import core.TicketDatabase;
import core.logging.VmtLog;

import exceptions.ParserException;

import modules.ticketManagerModule.TicketData.PurchasedTicketsDownloadParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketPurchaseParser extends PurchasedTicketsDownloadParser {

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {
			VmtLog.info(response.toString());

			db = TicketDatabase.getInstance(context);
			// Unlike the list parsers, this one keeps existing rows and never clears the table.
			if (!db.tableExists("Purchased_Tickets")) {
				db
						.execute("CREATE TABLE Purchased_Tickets (Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, Purchased_Tickets_TicketState INTEGER NOT NULL,"
								+ "Purchased_Tickets_TicketTypeId INTEGER, Purchased_Tickets_ConcessionId INTEGER, Purchased_Tickets_ActivatedDate INTEGER, Purchased_Tickets_ConcessionName TEXT,"
								+ " Purchased_Tickets_Fields TEXT, Purchased_Tickets_ServerData TEXT, Purchased_Tickets_IsActive BOOLEAN, Purchased_Tickets_Price INTEGER,"
								+ " Purchased_Tickets_PurchasedDate INTEGER, Purchased_Tickets_RouteName TEXT, Purchased_Tickets_TicketTypeDescription TEXT,"
								+ " Purchased_Tickets_TicketTypeName TEXT, Purchased_Tickets_ZoneName TEXT, Purchased_Tickets_StartDateTime INTEGER,"
								+ " Purchased_Tickets_EndDateTime INTEGER, Purchased_Tickets_PeriodOfValidity INTEGER, Purchased_Tickets_TimeOfValidity INTEGER,"
								+ " Purchased_Tickets_ExpiredDate INTEGER, Purchased_Tickets_Currency TEXT, "
						        + "Purchased_Tickets_TicketToken TEXT, Purchased_Tickets_ExpirationDays INTEGER,"
						        + "Purchased_Tickets_IsPersonalized INTEGER,Purchased_Tickets_IsSingleRide INTEGER,"
						        + "Purchased_Tickets_SingleRideActivationDate INTEGER,Purchased_Tickets_SaleId INTEGER,"
						        + "Purchased_Tickets_TransferStatus INTEGER);");

			}
			values = new ContentValues();
			db.beginTransaction();

			// The id of the last ticket in the response is returned
			long idOfRegisteredTicket = 0;
			// With three tickets the third one's id is returned; with an empty array the result
			// stays 0.
			JSONArray tickets = response.getJSONArray("PurchasedTickets");
			for (int i = 0; i < tickets.length(); i++) {
				idOfRegisteredTicket = parsePurchasedTicket(context, tickets.getJSONObject(i), null);

			}

			db.markTransactionSuccessful();

			extras.putLong("response", idOfRegisteredTicket);

		} catch (Exception ex) {
			ex.printStackTrace();
			VmtLog.error(ex.toString());
			extras.putSerializable("exception", new ParserException(ex
					.getMessage()));
			return 2;
		} finally {
			// Ending the transaction here instead of in the try block means it is also closed when
			// a ticket fails to parse.
			if (db != null)
				db.endTransaction();
		}

		return 0;
	}
}
