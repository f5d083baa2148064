/*
 * Tests the SDK's static APIProvider facade against a Robolectric context prepared by the
 * SdkTestSupport helpers. Calls given the shared handler are checked by comparing drain() with the
 * expected report lines, in order, and several tests also check that no database transaction was
 * left open. The tests cover init and close, a device id mismatch, login and logout, ticket states
 * taken from their dates, offline and online activation, today's flash pass, and signed ticket
 * data checked against the stored RSA key. The last test covers configurable settings.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static sdk.SdkTestSupport.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;

import core.TicketDatabase;

import exceptions.IncorrectDeviceIDException;
import exceptions.NoFlashPassAnimationsException;
import exceptions.SDKNotInitializedException;
import exceptions.TicketCanNotBeActivatedException;
import exceptions.TicketCanNotBeSignedException;
import exceptions.TicketNotFoundException;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import modules.purchaseModule.PurchaseData.TicketPurchaseParser;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketData.PurchasedTicket.TicketStateEnum;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIProviderTest {

    /**
     * Ticket and animation dates are built relative to the wall clock at the moment of each call.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    /** Ends the SDK database's transaction, which throws when none was left open. */
    private static void assertNoTransactionLeftOpen(Context ctx) throws Exception {
        try {
            TicketDatabase.getInstance(ctx).endTransaction();
            fail("a transaction was left open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void initNeedsTodaysFlashPassAndCloseEndsTheInstance() throws Exception {
        Context ctx = fresh();
        // An animation dated two days ahead does not count for today: init returns null, reports
        // NoFlashPassAnimationsException and leaves no instance.
        storeAnimation(ctx, 1, 1, now() + 2 * DAY);
        assertNull(APIProvider.init(ctx, "R1", "K1", handler));
        assertEquals(Arrays.asList("0 0 exception NoFlashPassAnimationsException"), drain());
        assertFalse(APIProvider.doesInstanceExist());

        // With an animation dated now, init returns an instance and keeps the context and reseller
        // values it was given.
        storeAnimation(ctx, 1, 1, now());
        assertTrue(APIProvider.init(ctx, "R1", "K1", handler) != null);
        assertEquals(Arrays.asList("0 0 ok SDK initialized"), drain());
        assertTrue(APIProvider.doesInstanceExist());
        assertEquals(ctx, APIProvider.getContext());
        assertEquals("R1", APIProvider.getResellerID());
        assertEquals("K1", APIProvider.getResellerKey());

        // After close the plain getters throw SDKNotInitializedException, while calls given a
        // handler report that exception through it.
        APIProvider.close(ctx, handler);
        assertEquals(Arrays.asList("2 0 ok SDK closed"), drain());
        assertFalse(APIProvider.doesInstanceExist());
        try {
            APIProvider.getContext();
            fail();
        } catch (SDKNotInitializedException expected) {
        }
        APIProvider.getServerTime(handler);
        APIProvider.updateCorrectionFactor(handler);
        assertEquals(Arrays.asList("32 0 exception SDKNotInitializedException", "33 0 exception SDKNotInitializedException"), drain());
    }

    @Test
    public void initOnAnotherDeviceClearsTheDeviceIdAndLogsOut() throws Exception {
        Context ctx = initAndLogin();
        TicketDatabase db = TicketDatabase.getInstance(ctx);
        // Replacing the stored device id makes init throw IncorrectDeviceIDException; the DeviceID
        // table is dropped and no instance is left, so the next init starts logged out.
        db.deleteAllRows("DeviceID");
        ContentValues other = new ContentValues();
        other.put("DeviceID_Id", "another-device");
        db.insertRow("DeviceID", other);
        try {
            APIProvider.init(ctx, "R1", "K1");
            fail();
        } catch (IncorrectDeviceIDException expected) {
        }
        assertFalse(db.tableExists("DeviceID"));
        assertFalse(APIProvider.doesInstanceExist());
        APIProvider.init(ctx, "R1", "K1");
        assertFalse(APIProvider.isLoggedIn());
    }

    @Test
    public void loggedUserAccountPasswordAndLogOut() throws Exception {
        Context ctx = fresh();
        storeAnimation(ctx, 1, 1, now());
        APIProvider.init(ctx, "R1", "K1");
        // With nobody logged in, isLoggedIn reports an ok result, while getUserAccount and logOut
        // report NoUserLoggedException.
        assertFalse(APIProvider.isLoggedIn(handler));
        APIProvider.getUserAccount(handler);
        APIProvider.logOut(handler);
        assertEquals(Arrays.asList("4 0 ok No user logged in", "11 0 exception NoUserLoggedException",
                "5 0 exception NoUserLoggedException"), drain());

        initAndLogin();
        storeTickets(ctx, ticket(1, now(), 30));
        assertTrue(APIProvider.isLoggedIn(handler));
        assertEquals(42, APIProvider.getUserAccount(handler).getId());
        // verifyPassword returns the match as a boolean and reports ok for both outcomes.
        assertTrue(APIProvider.verifyPassword("pw1", handler));
        assertFalse(APIProvider.verifyPassword("pw2", handler));
        APIProvider.logOut(handler);
        assertEquals(Arrays.asList("4 0 ok User logged in", "11 0 ok ann", "15 0 ok Password correct",
                "15 0 ok Password incorrect", "5 0 ok User logged out"), drain());
        assertFalse(APIProvider.isLoggedIn());
        // Logging out drops the stored purchased tickets table as well.
        assertFalse(TicketDatabase.getInstance(ctx).tableExists("Purchased_Tickets"));
        // After close without a handler, logOut reports SDKNotInitializedException.
        APIProvider.close();
        APIProvider.logOut(handler);
        assertEquals(Arrays.asList("5 0 exception SDKNotInitializedException"), drain());
    }

    @Test
    public void storedTicketsTakeTheStatesOfTheirDates() throws Exception {
        Context ctx = initAndLogin();
        // With no stored tickets, deleteAllExpiredTickets returns 0 and reports
        // NoStoredTicketsException, and the check that follows shows this path still closes its
        // transaction.
        assertEquals(0, APIProvider.deleteAllExpiredTickets(handler));
        assertEquals(Arrays.asList("25 0 exception NoStoredTicketsException"), drain());
        assertNoTransactionLeftOpen(ctx);
        // Ticket 1's purchase date is now and ticket 2's is 40 days back; ticket 3 was active and
        // carries an expiry date one second in the past.
        storeTickets(ctx, ticket(1, now(), 30), ticket(2, now() - 40 * DAY, 30),
                ticket(3, now() - DAY, 0).put("IsActive", true).put("TicketState", 1).put("ExpiredDate", date(now() - 1000)));
        assertEquals(3, APIProvider.getStoredPurchasedTickets(handler).size());
        List<PurchasedTicket> inactive = APIProvider.getStoredPurchasedTicketsWithState(TicketStateEnum.INACTIVE, handler);
        assertEquals(1, inactive.get(0).getTicketId());
        // Ticket 3 already reads EXPIRED when fetched, before updateTicketStates runs, and the
        // missing ticket 9 reports TicketNotFoundException.
        PurchasedTicket t = APIProvider.getTicketWithId(3, handler);
        APIProvider.getTicketWithId(9, handler);
        APIProvider.updateTicketStates(handler);
        assertEquals(Arrays.asList("20 0 ok returned 3 tickets", "21 0 ok returned 1 tickets", "22 0 ok EXPIRED, Ordinary BIT",
                "22 0 exception TicketNotFoundException", "26 0 ok Ticket states updated"), drain());
        assertEquals(TicketStateEnum.EXPIRED, t.getTicketState());
        // After the update the state column reads "022" in row order: ticket 1 keeps the value
        // stored for INACTIVE, and tickets 2 and 3 both hold the EXPIRED one.
        Cursor c = TicketDatabase.getInstance(ctx).queryColumns("Purchased_Tickets_TicketState", "Purchased_Tickets", null, null, null);
        String states = "";
        while (c.moveToNext()) states += c.getInt(0);
        c.close();
        assertEquals("022", states);
        assertEquals(TicketStateEnum.EXPIRED, APIProvider.getTicketStateByID(2));

        // The two expired tickets are removed, leaving only ticket 1.
        assertEquals(2, APIProvider.deleteAllExpiredTickets(handler));
        assertEquals(Arrays.asList("25 0 ok 2 tickets removed"), drain());
        assertEquals(1, APIProvider.getStoredPurchasedTickets().size());

        // a date with a negative offset, then a row without expiration days: its state is its own
        JSONObject noDays = ticket(5, now() - 40 * DAY, 30);
        // Ticket 5 loses ExpirationDays, and ticket 4's purchase date uses the "/Date(ms-0500)/"
        // form with a negative offset.
        noDays.remove("ExpirationDays");
        storeTickets(ctx, ticket(4, now() - 40 * DAY, 30).put("PurchasedDate", "/Date(" + (now() - 40 * DAY) + "-0500)/"), noDays);
        Map<Long, TicketStateEnum> stored = new HashMap<>();
        for (PurchasedTicket p : APIProvider.getStoredPurchasedTickets()) stored.put(p.getTicketId(), p.getTicketState());
        // Ticket 4 still reads as expired with the offset date, while ticket 5 keeps its stored
        // INACTIVE state.
        assertEquals(TicketStateEnum.EXPIRED, stored.get(4L));
        assertEquals(TicketStateEnum.INACTIVE, stored.get(5L));
        // Two separate reads of ticket 5 collapse into one set element, so PurchasedTicket
        // equality holds across reads.
        assertEquals(1, new HashSet<>(Arrays.asList(APIProvider.getTicketWithId(5), APIProvider.getTicketWithId(5))).size());
        // a purchase answer whose ticket can't be read gives the parser's error result
        assertEquals(2, new TicketPurchaseParser().parse(ctx, new JSONObject("{PurchasedTickets:[{}]}"), new Bundle()));
        // The parser run above must not leave a transaction open either.
        assertNoTransactionLeftOpen(ctx);
    }

    @Test
    public void activationOfflineStoresItOnlineUploadsIt() throws Exception {
        Context ctx = initAndLogin();
        storeTickets(ctx, ticket(1, now(), 30), ticket(2, now(), 30), ticket(3, now() - 40 * DAY, 30));
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, activation has to take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        long before = now();
        PurchasedTicket t = APIProvider.activateTicketWithId(1, 41.9, 12.5, handler);
        assertEquals(TicketStateEnum.ACTIVE, t.getTicketState());
        // expiry is measured from its own reading of the corrected time
        assertEquals(t.getActivationTime().getTime() + 100 * 60000L, t.getExpireDate().getTime(), 1000);
        // The activation time is read no earlier than the clock reading taken just before the
        // call.
        assertTrue(t.getActivationTime().getTime() >= before);
        // Activating the already active ticket 1 and the expired ticket 3 both report
        // TicketCanNotBeActivatedException.
        APIProvider.activateTicketWithId(1, handler);
        APIProvider.activateTicketWithId(3, handler);
        assertEquals(Arrays.asList("23 0 ok 1: ACTIVE", "23 0 exception TicketCanNotBeActivatedException",
                "23 0 exception TicketCanNotBeActivatedException"), drain());
        assertNoTransactionLeftOpen(ctx);
        // Storing ticket 1 again still gives ACTIVE, and the offline activation table exists, so
        // the offline activation outlives the refresh.
        storeTickets(ctx, ticket(1, now(), 30));
        assertEquals(TicketStateEnum.ACTIVE, APIProvider.getTicketWithId(1).getTicketState());
        assertTrue(TicketDatabase.getInstance(ctx).tableExists("Offline_Activated_Tickets"));

        // This configuration makes offline activation report OfflineActivationDisabledException.
        storeConfiguration(ctx, ",OnlineTicketActivation:true");
        APIProvider.activateTicketWithId(2, handler);
        assertEquals(Arrays.asList("23 0 exception OfflineActivationDisabledException"), drain());

        // Once the network is back, activation succeeds with 1 in the report's second number, and
        // a started service takes the upload.
        shadowOf(cm).setActiveNetworkInfo(network);
        APIProvider.activateTicketWithId(2, handler);
        assertEquals(Arrays.asList("23 1 ok 2: ACTIVE"), drain());
        // Takes the last service in the started queue, which carries the upload to
        // /ActivatedTickets with two activated entries.
        android.content.Intent started, upload = null;
        while ((started = shadowOf((android.app.Application) ctx).getNextStartedService()) != null) upload = started;
        assertTrue(upload.getStringExtra("url").endsWith("/ActivatedTickets"));
        assertEquals(2, new org.json.JSONObject(upload.getStringExtra("params")).getJSONArray("ActivatedTickets").length());
    }

    @Test
    public void todaysFlashPassHasItsShapeAndColour() throws Exception {
        Context ctx = initAndLogin();
        // Today's flash pass has shape code 2 and is reported as "triangle blue".
        assertEquals(2, APIProvider.getFlashPassForToday(handler).getShapeCode());
        assertEquals(Arrays.asList("18 0 ok triangle blue"), drain());
    }

    @Test
    public void signedTicketDataHoldsTheFieldsAndVerifiesWithTheStoredKey() throws Exception {
        Context ctx = initAndLogin();
        KeyPair key = storeKey(ctx);
        // org.json accepts the unquoted keys and single quotes. Fields 1 and 3 end up in the
        // signed data, field 99 does not, and 4660 is 0x1234.
        JSONArray fields = new JSONArray("[{Id:1,Value:'ABC'},{Id:3,Value:4660},{Id:99,Value:5}]");
        storeTickets(ctx, ticket(1, now(), 30).put("Fields", fields), ticket(2, now(), 30).put("IsSingleRide", true).put("Fields", fields));
        // Signing a ticket that has not been activated throws TicketCanNotBeSignedException.
        try {
            APIProvider.getTicketWithId(1).getSignedTicketData();
            fail();
        } catch (TicketCanNotBeSignedException expected) {
        }
        PurchasedTicket t = APIProvider.activateTicketWithId(1, null);
        String signed = t.getSignedTicketData(handler);
        assertEquals(Arrays.asList("42 0 ok Ticket signed"), drain());

        // The decoded bytes are tag, length and value records. Tag 202 holds the activation time
        // in seconds, 201 holds 60 and 254 holds 6. Tag 200 is within five seconds of now, and an
        // ordinary ticket has no 203.
        byte[] data = Base64.decode(signed, Base64.NO_WRAP);
        Map<Integer, byte[]> tlv = tlv(data);
        assertEquals("ABC", new String(tlv.get(1), "UTF-8"));
        assertArrayEquals(new byte[]{0x12, 0x34}, tlv.get(3));
        assertFalse(tlv.containsKey(99));
        assertEquals(t.getActivationTime().getTime() / 1000, number(tlv.get(202)));
        assertEquals(60, number(tlv.get(201)));
        assertEquals(6, number(tlv.get(254)));
        assertTrue(Math.abs(now() / 1000 - number(tlv.get(200))) < 5);
        assertFalse(tlv.containsKey(203));
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(key.getPublic());
        // The signature covers every byte before tag 255's record: the total length minus that
        // record's two header bytes and its value, so 255 has to be the last record.
        verify.update(data, 0, data.length - 2 - tlv.get(255).length);
        assertTrue(verify.verify(tlv.get(255)));

        APIProvider.activateTicketWithId(2, null);
        // For a single-ride ticket, tag 203 holds the single-ride activation date in seconds, as
        // stamped on the stored ticket.
        byte[] single = Base64.decode(APIProvider.getTicketWithId(2).getSignedTicketDataForSingleRide(), Base64.NO_WRAP);
        PurchasedTicket stamped = APIProvider.getTicketWithId(2);
        assertEquals(stamped.getSingleRideActivationDate().getTime() / 1000, number(tlv(single).get(203)));
    }

    private static Map<Integer, byte[]> tlv(byte[] data) {
        Map<Integer, byte[]> fields = new HashMap<>();
        // Byte i is the tag and byte i+1 the unsigned length, then that many value bytes; the next
        // record starts 2 + length later. For 01 03 'A' 'B' 'C' that is tag 1, value "ABC", next
        // record at 5. A repeated tag keeps its last value.
        for (int i = 0; i < data.length; i += 2 + (data[i + 1] & 0xff)) {
            fields.put(data[i] & 0xff, Arrays.copyOfRange(data, i + 2, i + 2 + (data[i + 1] & 0xff)));
        }
        return fields;
    }

    private static long number(byte[] bytes) {
        long n = 0;
        // Reads the bytes as an unsigned big-endian number: {0x12, 0x34} gives 0x1234 = 4660.
        // Beyond eight bytes, the high bytes shift out.
        for (byte b : bytes) n = (n << 8) | (b & 0xff);
        return n;
    }

    @Test
    public void settingsAndVersion() throws Exception {
        Context ctx = fresh();
        // The library version can be read before init, but the validity time needs an initialized
        // SDK.
        assertEquals("1.0.0", APIProvider.getLibraryVersion(ctx));
        try {
            APIProvider.getTicketInstanceValidityTimeInSeconds();
            fail();
        } catch (SDKNotInitializedException expected) {
        }
        initAndLogin();
        // The validity time is 60 seconds by default and follows TicketInstanceValidityTime once
        // the configuration sets it to 120.
        assertEquals(60, APIProvider.getTicketInstanceValidityTimeInSeconds());
        storeConfiguration(ctx, ",TicketInstanceValidityTime:120");
        assertEquals(120, APIProvider.getTicketInstanceValidityTimeInSeconds());
        assertEquals("R1", APIProvider.getResellerID());
    }
}
