package modules.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import core.SdkPreferences;
import core.TicketDatabase;

import exceptions.IncorrectDeviceIDException;
import exceptions.SDKNotInitializedException;

import java.util.UUID;

import modules.security.HashUtils;

/**
 * The database keeps the id of the device it was made on (table DeviceID). A database that
 * reaches another device (a restored backup) fails the check.
 */
public class DeviceInitializer {

    private static final String installIdKey = HashUtils.resolve("install_id");

    /**
     * The Android id, or an id made for this install when the device has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            SdkPreferences prefs = SdkPreferences.getInstance(context);
            id = prefs.getString(installIdKey);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.putString(installIdKey, id);
            }
        }
        return id;
    }

    public static void verifyDeviceId(Context context) throws SDKNotInitializedException, IncorrectDeviceIDException {
        TicketDatabase db = TicketDatabase.getInstance(context);
        db.execute("CREATE TABLE IF NOT EXISTS DeviceID (DeviceID_Id TEXT PRIMARY KEY);");
        String deviceId = getDeviceId(context);
        Cursor cursor = db.queryTable("DeviceID");
        String stored = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (stored == null) {
            ContentValues values = new ContentValues();
            values.put("DeviceID_Id", deviceId);
            db.insertRow("DeviceID", values);
        } else if (!stored.equals(deviceId)) {
            throw new IncorrectDeviceIDException();
        }
    }
}
