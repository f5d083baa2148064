/*
 * Finds today's FlashPass in the SQLCipher database by asking FPAnimations for rows whose date
 * lies in the half-open range from local midnight to the next local midnight, judged on the
 * server-corrected clock. The first matching row becomes a FlashPassAnimation; no matching row, or
 * a query that fails with SQLiteException, ends in NoFlashPassAnimationsException.
 */
package modules.flashPassManagerModule;

import android.database.Cursor;

import core.TicketDatabase;

import exceptions.NoFlashPassAnimationsException;
import exceptions.SDKNotInitializedException;

import java.util.Calendar;

import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimation;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;

import net.sqlcipher.database.SQLiteException;

public class FlashPassProvider {

    /**
     * The stored animation whose date falls on today (corrected time, local day).
     */
    public static FlashPassAnimation getFlashPassForToday(TicketDatabase db) throws SDKNotInitializedException, NoFlashPassAnimationsException {
        Calendar day = Calendar.getInstance();
        // Uses the corrected time instead of the device clock to decide which day it is.
        day.setTimeInMillis(ServerTimeCorrector.getCorrectedTime(0));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        // Adding one DAY_OF_YEAR keeps midnight across daylight-saving changes, where adding a
        // fixed 86,400,000 ms could miss it.
        day.add(Calendar.DAY_OF_YEAR, 1);
        FlashPassAnimation animation = null;
        try {
            // The date column is named twice so that each bound gets its own operator: date >=
            // start and date < next midnight.
            Cursor cursor = db.queryRows("FPAnimations", new String[]{"FPAnimations_Date", "FPAnimations_Date"},
                    new String[]{Long.toString(start), Long.toString(day.getTimeInMillis())}, new String[]{" >= ?", " < ?"});
            // When several rows match, only the first one the cursor returns is used.
            if (cursor.moveToFirst()) {
                animation = new FlashPassAnimation(cursor.getInt(cursor.getColumnIndex("FPAnimations_ColorCode")),
                        cursor.getInt(cursor.getColumnIndex("FPAnimations_ShapeCode")),
                        cursor.getLong(cursor.getColumnIndex("FPAnimations_Date")));
            }
            cursor.close();
        } catch (SQLiteException e) {
            // no FPAnimations table yet
        }
        // A failed query leaves animation null, so it is reported the same way as an empty result.
        if (animation == null) {
            throw new NoFlashPassAnimationsException();
        }
        return animation;
    }
}
