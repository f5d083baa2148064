/*
 * Checks how TicketDatabase opens its file. A legacy database under an older hashed name is moved
 * to the current name with its private key row and brought to version 6. A version 5 file with
 * older ticket tables is upgraded by copying rows into the new schema and giving the tables their
 * new columns.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import modules.security.HashUtils;
import modules.ticketManagerModule.PrivateKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.SdkTestSupport;

@RunWith(RobolectricTestRunner.class)
public class TicketDatabaseTest {

    @Test
    public void legacyFileIsMigratedOnceAndOlderVersionsAreUpgraded() throws Exception {
        Context ctx = SdkTestSupport.fresh();
        // Both file names are hashes of fixed seeds; the current name also has 4 appended before
        // .db.
        File legacy = ctx.getDatabasePath(HashUtils.hash("mticketingsdk44") + ".db");
        File current = ctx.getDatabasePath(HashUtils.hash("mticketingsdk-crypt4") + "4.db");
        // The databases directory may not exist yet, so it is created before the legacy file is
        // opened.
        legacy.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(legacy, null);
        old.execSQL("CREATE TABLE PrivateKey (PrivateKey_ClientPrivateKey TEXT PRIMARY KEY, PrivateKey_KeyId INTEGER)");
        old.execSQL("INSERT INTO PrivateKey VALUES ('legacy-key', 2)");
        old.close();

        TicketDatabase db = TicketDatabase.getInstance(ctx);
        // getInstance deletes the legacy file and creates the current one, carrying over its rows.
        assertFalse(legacy.exists());
        assertTrue(current.exists());
        assertEquals("legacy-key", PrivateKeyStore.readEncodedKey(db));
        assertEquals(6, db.openWritableDatabase().getVersion());
        // Closed so the same file can be written directly with plain SQLite below.
        db.close();

        // a version 5 file with the older ticket table: opening it copies the rows into the new schema
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(current, null);
        v5.execSQL("CREATE TABLE Purchased_Tickets (Purchased_Tickets_PurchasedTicketId INTEGER PRIMARY KEY, "
                + "Purchased_Tickets_TicketState INTEGER NOT NULL, Purchased_Tickets_Price INTEGER)");
        v5.execSQL("INSERT INTO Purchased_Tickets VALUES (7, 1, 150)");
        v5.execSQL("CREATE TABLE Offline_Activated_Tickets (Offline_Activated_Tickets_PurchasedTicketId INTEGER PRIMARY KEY)");
        // Marked as version 5, so the next open has to bring it to 6.
        v5.setVersion(5);
        v5.close();
        db = TicketDatabase.getInstance(SdkTestSupport.fresh());
        Cursor c = db.queryWhere("Purchased_Tickets", new String[]{"Purchased_Tickets_PurchasedTicketId"}, new String[]{"7"});
        assertTrue(c.moveToFirst());
        assertEquals(150, c.getInt(c.getColumnIndex("Purchased_Tickets_Price")));
        // The row keeps id 7 and price 150, and TransferStatus, a column the version 5 table
        // lacked, comes back null.
        assertTrue(c.isNull(c.getColumnIndex("Purchased_Tickets_TransferStatus")));
        c.close();
        assertEquals(6, db.openWritableDatabase().getVersion());
        // The private key from the legacy file is still there after the second upgrade.
        assertEquals("legacy-key", PrivateKeyStore.readEncodedKey(db));
        // the empty table takes the new schema and the missing one is created
        c = db.queryTable("Offline_Activated_Tickets");
        assertTrue(c.getColumnIndex("Offline_Activated_Tickets_SingleRideActivationDate") >= 0);
        c.close();
        // The query succeeds only if the table exists after the upgrade; the cursor is closed at
        // once.
        db.queryTable("FPAnimations").close();
    }
}
