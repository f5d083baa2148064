/*
 * Replaces the stored flash-pass animation schedule with the FlashPassAnimations array of the
 * response. parse runs in one database transaction. It creates FPAnimations if it is absent,
 * deletes all rows, then inserts one row per entry, with the date converted by JsonDateUtils. The
 * transaction is marked successful only after the loop finishes. On any exception the catch block
 * ends the transaction unmarked, logs the error and returns 2 with a ParserException under
 * "exception". handleResponse and parseResponse only delegate to the superclass.
 */
package modules.flashPassManagerModule.FlashPassAnimData;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import core.TicketDatabase;
import core.communication.BaseResponse;
import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;
import core.logging.VmtLog;

import exceptions.ParserException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashPassAnimationParser extends DownloadUtils.Parser {

	private TicketDatabase db;
	private ContentValues values;

	@Override
	public int parse(Context context, JSONObject response, Bundle extras) {
		try {
			VmtLog.info(response.toString());
			db = TicketDatabase.getInstance(context);
			values = new ContentValues();
			db.beginTransaction();

			if (!db.tableExists("FPAnimations")) {
				db
				.execute("CREATE TABLE FPAnimations (FPAnimations_Id INTEGER PRIMARY KEY, FPAnimations_ColorCode INTEGER, FPAnimations_ShapeCode INTEGER, FPAnimations_Date INTEGER UNIQUE );");
			}

			db.deleteAllRows("FPAnimations");		
			
			JSONArray animations = response.getJSONArray("FlashPassAnimations");

			int animationColor;
			long animationDate;
			int animationFigure;
			
			for (int i = 0; i < animations.length(); i++) {
				// The same ContentValues object is reused for every entry, so clearing it stops
				// keys from the previous row carrying over.
				values.clear();
				JSONObject animation = animations.getJSONObject(i);							
						
				animationColor = animation.getInt("ColorCode");								
				animationDate = JsonDateUtils.parseJsonDate(animation
						.getString("Date"));								
				animationFigure = (animation.getInt("ShapeCode"));														
				
				// Color and shape codes are stored zero-based
				values.put("FPAnimations_ColorCode", animationColor-1);
				// For example, a response ColorCode of 1 is stored as 0, and a ShapeCode of 4 is
				// stored as 3.
				values.put("FPAnimations_ShapeCode", animationFigure-1);
				values.put("FPAnimations_Date", animationDate);					
				
				db.insertRow("FPAnimations", values);
			}
			db.markTransactionSuccessful();
			db.endTransaction();
			return 0;

		} catch (Exception ex) {
			// db is still null when getInstance throws, and then there is no transaction to end.
			if (db != null)
				db.endTransaction();
			VmtLog.error(ex.toString());
			extras.putSerializable("exception", new ParserException(ex
					.getMessage()));
			return 2;
		}
	}

	/**
	 * Both overrides leave the superclass behaviour unchanged.
	 */
	@Override
	public int handleResponse(Bundle data, BaseResponse response) {

		return super.handleResponse(data, response);
	}

	@Override
	public BaseResponse parseResponse(JSONObject responseObject)
			throws JSONException {

		return super.parseResponse(responseObject);
	}

}
