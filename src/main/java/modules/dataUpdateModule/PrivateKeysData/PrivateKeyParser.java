/*
 * Keeps one client private key from a download response in the PrivateKey table. parse creates the
 * table on first use, deletes every row and inserts the key text and key id. Any exception,
 * including a missing field, is stored as a ParserException under "exception" in extras and makes
 * parse return 2. It returns 0 once the row is inserted.
 */
package modules.dataUpdateModule.PrivateKeysData;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import core.TicketDatabase;
import core.communication.DownloadUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONObject;

public class PrivateKeyParser extends DownloadUtils.Parser {

	private TicketDatabase db;
	private ContentValues values;

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {
			// The response carries the client private key, so its content is not logged
			VmtLog.info("PrivateKey Response received");
			db = TicketDatabase.getInstance(context);

			if (!db.tableExists("PrivateKey")) {
				db
				.execute("CREATE TABLE PrivateKey (PrivateKey_ClientPrivateKey TEXT PRIMARY KEY, PrivateKey_KeyId INTEGER );");
			}
			values = new ContentValues();

			// Clearing the table first means at most one key row is ever present.
			db.deleteAllRows("PrivateKey");

			values.put("PrivateKey_ClientPrivateKey",
					response.getString("ClientPrivateKey"));
			values.put("PrivateKey_KeyId", response.getInt("KeyId"));
			VmtLog.infoChunked("PARSED KEY IDPrivateKey_KeyId", "" + response.getInt("KeyId"));
			db.insertRow("PrivateKey", values);

		} catch (Exception ex) {
			extras.putSerializable("exception",
					new ParserException(ex.getMessage()));
			return 2;
		}
		return 0;
	}

}
