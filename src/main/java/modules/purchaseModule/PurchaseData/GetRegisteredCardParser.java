/*
 * Replaces the stored payment cards with the PaymentCards array of the response. Within one
 * transaction, parse creates CreditCards if it is missing, deletes every row and inserts one row
 * per card. The transaction is marked successful only after all inserts. If anything throws, the
 * catch block ends it unmarked and returns 2 with a ParserException under "exception".
 */
package modules.purchaseModule.PurchaseData;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import core.TicketDatabase;
import core.communication.DownloadUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRegisteredCardParser extends DownloadUtils.Parser {

	private TicketDatabase db;
	private ContentValues values;

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {
			VmtLog.info(response.toString());

			db = TicketDatabase.getInstance(context);
			values = new ContentValues();
			db.beginTransaction();

			if (!db.tableExists("CreditCards")) {
				db
						.execute("CREATE TABLE CreditCards (CreditCards_ClientPaymentId INTEGER PRIMARY KEY, CreditCards_CardName TEXT, CreditCards_Description TEXT );");
			}

			db.deleteAllRows("CreditCards");

			JSONArray creditCards = response.getJSONArray("PaymentCards");

			// An empty PaymentCards array leaves the table empty and still returns 0.
			for (int i = 0; i < creditCards.length(); i++) {
				JSONObject creditCard = creditCards.getJSONObject(i);
				values.clear();
				values.put("CreditCards_CardName", creditCard
						.getString("CardName"));
				values.put("CreditCards_ClientPaymentId", creditCard
						.getString("ClientPaymentId"));
				values.put("CreditCards_Description", creditCard
						.getString("Description"));
				db.insertRow("CreditCards", values);
			}
			db.markTransactionSuccessful();
			db.endTransaction();
			return 0;

		} catch (Exception ex) {
			// db is null only if getInstance threw, in which case no transaction was begun.
			if (db != null)
				db.endTransaction();
			ex.printStackTrace();
			VmtLog.error(ex.getMessage());
			extras.putSerializable("exception", new ParserException(ex
					.getMessage()));
			return 2;
		}
	}
}
