/*
 * Only logs a card deletion response and stores nothing. parse returns 0, or returns 2 with a
 * ParserException under "exception" if logging throws.
 */
package modules.purchaseModule.PurchaseData;

import android.content.Context;
import android.os.Bundle;

import core.communication.DownloadUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONObject;

public class CardDeletionParser extends DownloadUtils.Parser {

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {
			VmtLog.info(response.toString());

		} catch (Exception ex) {
			extras.putSerializable("exception", new ParserException(ex
					.getMessage()));
			return 2;
		}

		return 0;
	}
}
