/*
 * Reads the stored client private key string from the first row of the PrivateKey table and
 * reports every way of not finding it as NoPrivateKeyException.
 */
package modules.ticketManagerModule;

import android.database.Cursor;

import core.SdkDatabase;

import exceptions.NoPrivateKeyException;

import net.sqlcipher.database.SQLiteException;

/**
 * Reads the client private key PrivateKeyParser stored (Base64 PKCS#8).
 */
public class PrivateKeyStore {

    public static String readEncodedKey(SdkDatabase db) throws NoPrivateKeyException {
        String key = null;
        try {
            Cursor cursor = db.queryTable("PrivateKey");
            if (cursor.moveToFirst()) {
                // Only the first row is read; any further rows are ignored.
                key = cursor.getString(cursor.getColumnIndex("PrivateKey_ClientPrivateKey"));
            }
            cursor.close();
        } catch (SQLiteException e) {
            // no PrivateKey table yet
        }
        // A missing table, an empty table and a null column value all end here in the same
        // exception.
        if (key == null) {
            throw new NoPrivateKeyException();
        }
        return key;
    }
}
