/*
 * Passes the UriPathPurchase value of a card registration response back as the "response" string
 * in extras and returns 0. On any failure it gets the database, ends its transaction, logs the
 * error and stores a ParserException, then returns 2. If the database reports it is not
 * initialized, only the exception is stored.
 */
package modules.purchaseModule.PurchaseData;

import android.content.Context;
import android.os.Bundle;

import core.TicketDatabase;
import core.communication.DownloadUtils;
import core.logging.VmtLog;

import exceptions.ParserException;
import exceptions.SDKNotInitializedException;

import org.json.JSONObject;

public class CardRegistrationParser extends DownloadUtils.Parser {

	private TicketDatabase db;

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {

			VmtLog.info(response.toString());
			
			extras.putString("response", response.getString("UriPathPurchase"));
			
			return 0;

		} catch (Exception ex) {
			try {

				if (db == null) {
					db = TicketDatabase.getInstance(context);
				}
				db.endTransaction();
				ex.printStackTrace();
				VmtLog.error(ex.getMessage());
				extras.putSerializable("exception", new ParserException(ex
						.getMessage()));
			} catch (SDKNotInitializedException e1) {
				extras.putSerializable("exception", new ParserException(ex
						.getMessage()));

			}
			return 2;
		}
	}
}
