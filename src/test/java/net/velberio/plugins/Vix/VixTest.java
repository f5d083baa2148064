/*
 * Runs the Vix plugin's actions the way the page does, through Console.exec, after
 * SdkTestSupport.fresh resets the SDK for each test. Helpers reduce each action's first
 * PluginResult to a "status message" string, a JSON object with a checked status, or an assertion
 * on its "status", "message" or error "type". The tests follow the order the actions need: init or
 * initAndUpdate with the reseller pair, register or log in, download purchased tickets, then act
 * on them. For that reason most ticket tests start from marioWithTickets. Failures are provoked by
 * changing the time correction, the default TLS socket factory or the Android id.
 */
package net.velberio.plugins.Vix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.webkit.WebView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import core.SdkPreferences;
import core.logging.MessageFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.OrderedTicket;
import modules.common.DeviceInitializer;
import modules.serverTimeCorrectionModule.ServerTimeCorrectionData.TimeCorrectionStore;
import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimation;
import modules.ticketManagerModule.TicketData.PurchasedTicket;

import net.velberio.myCicero.Console;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.APIProvider;
import sdk.SdkTestSupport;
import storage.TicketDataStore;

/** The Vix plugin's actions as the page calls them, through MainActivity's plugin manager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VixTest
{
    /**
     * The reseller code and key, as the JSON argument array for init and initAndUpdate.
     */
    private static final String RESELLER = "[\"RS-0001\",\"b7e1c0de-5a1e-4c3b-9d2f-reseller0001\"]";

    private Console console;
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        SdkTestSupport.fresh();
        // A new Console for each test; the SDK stores are read through its application context.
        console = new Console();
        context = console.activity.getApplicationContext();
    }

    /** The first result of the call (Cordova delivers only the first one that doesn't keep the callback). */
    private PluginResult call(String action, String args) throws Exception
    {
        List<PluginResult> results = console.exec("Vix", action, args);
        assertFalse(action + " gave no result", results.isEmpty());
        return results.get(0);
    }

    private String text(String action, String args) throws Exception
    {
        PluginResult r = call(action, args);
        // Produces the status name, a space and the message, using the string message if there is
        // one and the raw message otherwise; for example "OK false" or "Error Action not
        // implemented".
        return PluginResult.StatusMessages[r.getStatus()] + " " + (r.getStrMessage() != null ? r.getStrMessage() : r.getMessage());
    }

    private JSONObject json(String action, String args, PluginResult.Status status) throws Exception
    {
        PluginResult r = call(action, args);
        // The message is the assertion text, so a wrong status shows what came back.
        assertEquals(r.getMessage(), status.ordinal(), r.getStatus());
        return new JSONObject(r.getMessage());
    }

    private void assertOk(String message, String action, String args) throws Exception
    {
        JSONObject o = json(action, args, PluginResult.Status.OK);
        assertEquals(o.toString(), "ok", o.getString("status"));
        // A null message skips the text check for actions whose message varies.
        if (message != null) assertEquals(message, o.getString("message"));
    }

    private void assertType(String type, String action, String args) throws Exception
    {
        // Error results carry a JSON object whose "type" field names the failure, such as
        // TimeStampTooOldException.
        assertEquals(type, json(action, args, PluginResult.Status.ERROR).getString("type"));
    }

    private String device()
    {
        // The device id in quotes, ready to sit inside a JSON argument array.
        return "\"" + DeviceInitializer.getDeviceId(context) + "\"";
    }

    private static BufferedImage png(String base64) throws Exception
    {
        // Decodes Base64 PNG text with Android's Base64 and reads it with ImageIO, so its size and
        // pixels can be checked.
        return ImageIO.read(new ByteArrayInputStream(android.util.Base64.decode(base64, 0)));
    }

    @Test
    public void initUpdateAndStatus() throws Exception
    {
        // No instance exists before init.
        assertEquals("OK false", text("doesInstanceExist", "[]"));
        // A wrong key makes init fail.
        assertEquals("Error Vix init ERROR", text("init", "[\"RS-0001\",\"key\"]"));
        assertOk("SDK data updated", "initAndUpdate", RESELLER);
        // After initAndUpdate, init with the same pair succeeds with an empty message.
        assertEquals("OK ", text("init", RESELLER));
        assertEquals("OK true", text("doesInstanceExist", "[]"));
        assertEquals("OK false", text("isLoggedIn", "[]"));
        assertEquals("OK " + APIProvider.getLibraryVersion(context), text("getLibraryVersion", "[]"));
        assertEquals(PluginResult.Status.OK.ordinal(), call("isVixSupported", "[]").getStatus());
        assertOk("SDK data updated", "update", "[]");
        assertTrue(json("updateCorrectionFactor", "[]", PluginResult.Status.OK).getString("message").startsWith("Time correction updated"));
        // With no user logged in, logOut reports status "exception" inside an OK result.
        assertEquals("exception", json("logOut", "[]", PluginResult.Status.OK).getString("status"));
    }

    @Test
    public void accountActionsAndErrorTypes() throws Exception
    {
        // Before init, loginUser still answers OK, with a message saying the SDK is not
        // initialized.
        assertEquals("SDK not initialized", json("loginUser", "[\"anna@example.org\",\"Secret#1\"]", PluginResult.Status.OK).getString("message"));
        assertOk(null, "initAndUpdate", RESELLER);
        // A null email is refused as an invalid action.
        assertEquals("Invalid action null argument exception", text("registerUser", "[\"anna\",null,\"Secret#1\"]"));
        assertOk("user registered", "registerUser", "[\"anna\",\"anna@example.org\",\"Secret#1\"]");
        // Registering the same user twice fails with status "error".
        assertEquals("error", json("registerUser", "[\"anna\",\"anna@example.org\",\"Secret#1\"]", PluginResult.Status.ERROR).getString("status"));
        // The device is already tied to anna, so another user cannot register on it.
        assertType("DeviceAlreadyRegisteredException", "registerUser", "[\"bruno\",\"bruno@example.org\",\"Secret#1\"]");
        // a device clock an hour behind: the server refuses the request until the correction is updated
        TimeCorrectionStore.setCorrection(SdkPreferences.getInstance(context), -3600);
        assertType("TimeStampTooOldException", "loginUser", "[\"anna@example.org\",\"Secret#1\"]");
        // After the correction is updated, the same login succeeds and its message is the user
        // name.
        assertOk(null, "updateCorrectionFactor", "[]");
        assertEquals("Invalid action null argument exception", text("loginUser", "[\"anna@example.org\",null]"));
        assertOk("anna", "loginUser", "[\"anna@example.org\",\"Secret#1\"]");
        assertEquals("anna@example.org", new JSONObject(call("getUserAccount", "[]").getStrMessage()).getString("Email"));
        JSONObject locked = json("getUserLockedOutStatus", "[]", PluginResult.Status.OK);
        assertFalse(locked.getBoolean("isLockedOut"));
        // setFiscalData needs three arguments, so one is answered with "Wrong parameters."
        assertEquals("Error Wrong parameters.", text("setFiscalData", "[\"RSSMRA80A01H501U\"]"));
        assertEquals("No fiscal information", json("getFiscalData", "[]", PluginResult.Status.ERROR).getString("message"));
        assertOk("fiscal information sent", "setFiscalData", "[\"RSSMRA80A01H501U\",\"01234567890\",\"T1\"]");
        // The stored fiscal data come back as JSON with the first argument under "Address".
        assertTrue(json("getFiscalData", "[]", PluginResult.Status.OK).getString("message").contains("\"Address\":\"RSSMRA80A01H501U\""));
        assertOk(null, "deleteUser", "[\"Secret#1\"]");
        // deleteUser ends the session, so a second delete finds no logged-in user.
        assertEquals("Error User is not logged in", text("deleteUser", "[\"Secret#1\"]"));

        // mario's account belongs to another device, so a plain login fails and
        // loginUserWithNewDevice is needed.
        assertType("OtherDeviceAlreadyRegisteredException", "loginUser", "[\"mario.rossi@example.org\",\"Passw0rd!\"]");
        // An empty password is refused with a wrong-parameters error.
        assertEquals("Error loginUserWithNewDevice : Wrong Parameters", text("loginUserWithNewDevice", "[\"mario.rossi@example.org\",\"\"," + device() + "]"));
        JSONObject moved = json("loginUserWithNewDevice", "[\"mario.rossi@example.org\",\"Passw0rd!\"," + device() + "]", PluginResult.Status.OK);
        assertEquals(false, moved.getBoolean("isLockedOut"));
        assertEquals(0, moved.getLong("lockedOutUntil"));
        // lucia's account is deferred, so moving it to this device fails.
        assertType("AccountDeferredException", "loginUserWithNewDevice", "[\"lucia.bianchi@example.org\",\"Passw0rd!\"," + device() + "]");

        // a server the device can't reach safely
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Initialized with nulls, the context uses the JVM's default key and trust managers, and
        // the test expects the connection to the server to fail under them.
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, null, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
        try {
            assertType("ConnectionStatusException", "downloadPurchasedTickets", "[]");
        } finally {
            // The saved factory is restored even when the assertion fails, because the setting is
            // JVM-wide.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
        }
        // A changed Android id no longer matches the registered device, so initAndUpdate fails.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "restored-elsewhere");
        assertType("IncorrectDeviceIDException", "initAndUpdate", RESELLER);
    }

    /**
     * Initializes, moves mario's account to this device, downloads his tickets and returns the
     * SDK's stored list.
     */
    private List<PurchasedTicket> marioWithTickets() throws Exception
    {
        assertOk(null, "initAndUpdate", RESELLER);
        assertOk("mrossi", "loginUserWithNewDevice", "[\"mario.rossi@example.org\",\"Passw0rd!\"," + device() + "]");
        assertOk(null, "downloadPurchasedTickets", "[]");
        return APIProvider.getStoredPurchasedTickets();
    }

    @Test
    public void ticketSyncActions() throws Exception
    {
        assertEquals(3, marioWithTickets().size());
        // With no activated tickets, the upload reports status "exception".
        assertEquals("exception", json("uploadActivatedTickets", "[]", PluginResult.Status.OK).getString("status"));
        assertOk(null, "updateTicketStates", "[]");
        assertOk(null, "deleteAllExpiredTickets", "[]");
        // None of the three tickets had expired, so deleteAllExpiredTickets removed none.
        assertEquals(3, APIProvider.getStoredPurchasedTickets().size());
        // Before any purchase session exists, getTicketToken has no GUID to ask with.
        assertEquals("GUID Exception", json("getTicketToken", "[]", PluginResult.Status.OK).getString("message"));
        // the purchase page (getPurchaseURL) opens a session: unpaid, the server refuses the token; paid, it gives it
        String url = APIProvider.getPurchaseURL(APIProvider.Language.ITA);
        // Opening the purchase URL starts the session on the server.
        new URL(url).openStream().close();
        assertEquals("error", json("getTicketToken", "[]", PluginResult.Status.ERROR).getString("status"));
        // Builds the pay URL from the part before '?', the path /pay, the SessionID value that the
        // regex copies out of the query, and ProductId=BIT.
        new URL(url.substring(0, url.indexOf('?')) + "/pay?SessionID=" + url.replaceAll(".*SessionID=([^&]*).*", "$1") + "&ProductId=BIT").openStream().close();
        String token = json("getTicketToken", "[]", PluginResult.Status.OK).getString("message");
        assertOk(null, "downloadPurchasedTickets", "[]");
        assertEquals(4, APIProvider.getStoredPurchasedTickets().size());
        // The newly downloaded ticket carries the token that getTicketToken returned.
        assertTrue(token, APIProvider.getStoredPurchasedTickets().stream().anyMatch(t -> token.equals(t.getTicketToken())));
    }

    @Test
    public void qrCodeHoldsTheSignedDataAndFlashPassIsTodaysShape() throws Exception
    {
        long id = marioWithTickets().get(0).getTicketId();
        // A non-numeric id fails the number parsing, and that parser's message becomes the error
        // text.
        assertEquals("Error For input string: \"x\"", text("getQrCode", "[\"x\"]"));
        // An inactive ticket has no QR code.
        assertEquals("Error Ticket state: INACTIVE", text("getQrCode", "[\"" + id + "\"]"));
        // activation goes on, its answer needs the hidden strings (PlusTicket)
        assertEquals("Error Vix PLUGIN ERROR", text("activateTicketWithId", "[\"" + id + "\"]"));
        // The ticket counts as active after that call despite its error, so getQrCode now returns
        // a PNG.
        BufferedImage qr = png(call("getQrCode", "[\"" + id + "\"]").getStrMessage());
        // Reads every pixel as an ARGB int, row by row, for ZXing's luminance source.
        int[] pixels = qr.getRGB(0, 0, qr.getWidth(), qr.getHeight(), null, 0, qr.getWidth());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The QR text is exactly the signed ticket data that the store now holds.
        assertEquals(TicketDataStore.getSignedTicketData(context), decoded);
        assertTrue(decoded.length() > 100);
        // two requests at once: each is answered through its own callback
        CordovaPlugin vix = console.webView().getPluginManager().getPlugin("Vix");
        List<String> answered = Collections.synchronizedList(new ArrayList<>());
        for (String caller : new String[]{"first", "second"}) {
            // Each call gets its own CallbackContext, which records its id instead of sending the
            // result to the page.
            vix.execute("getQrCode", "[\"" + id + "\"]", new CallbackContext(caller, console.webView()) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    answered.add(getCallbackId());
                }
            });
        }
        // settle waits for both calls to finish; sorting makes the check independent of the order
        // in which they answer.
        console.settle();
        Collections.sort(answered);
        assertEquals(Arrays.asList("first", "second"), answered);

        FlashPassAnimation today = APIProvider.getFlashPassForToday();
        BufferedImage image = png(call("getFlashPassAnimation", "[]").getStrMessage());
        // The image size must equal the intrinsic size of the shape drawable chosen for today's
        // flash pass.
        android.graphics.drawable.Drawable shape = context.getResources().getDrawable(today.getShapeRes());
        // Robolectric's default graphics (the only ones on every machine) keep sizes and set pixels, not drawing
        assertEquals(shape.getIntrinsicWidth(), image.getWidth());
        assertEquals(shape.getIntrinsicHeight(), image.getHeight());
    }

    @Test
    public void deviceActionsUnknownActionAndEvents() throws Exception
    {
        // The test device reports no NFC hardware.
        assertEquals("OK NOT_INSTALLED", text("getNfcStatus", "[]"));
        assertEquals("OK true", text("openWirelessSettings", "[]"));
        // openWirelessSettings starts the NFC settings screen.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(console.activity.getApplication()).getNextStartedActivity().getAction());
        assertEquals("Error Action not implemented", text("signOut", "[]"));
        // With no logged-in user, getUserAccount ends in the Vix error.
        assertEquals("Error Vix getUserAccount ERROR", text("getUserAccount", "[]"));
        // a handler built without a command or listener takes progress and final messages
        PlusHandler plain = new PlusHandler(context, null);
        // Neither message may throw, even though the handler has no command or listener.
        plain.handleMessage(MessageFactory.createProgressMessage(19, "downloading"));
        plain.handleMessage(MessageFactory.createSuccessMessage(19, "done"));

        // the page's cordova.js chooses the eval bridge (EVAL_BRIDGE, 3) at start
        Field f = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        // The message queue is a private field of Cordova's web view, so reflection is needed to
        // set the bridge mode.
        f.setAccessible(true);
        ((NativeToJsMessageQueue) f.get(console.webView())).setBridgeMode(3);
        // fireEvent sends the payload to the page as JavaScript that calls onTicketSelection.
        Vix.fireEvent(Vix.ticketSelectionEvent, "{\"id\":3}");
        console.settle();
        // Robolectric's WebView shadow keeps the last script evaluated, which shows what the
        // bridge sent.
        String js = shadowOf((WebView) console.webView().getView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window.cordova.plugins.Vix.onTicketSelection({\"id\":3})"));
    }

    /** The actions that rest on the hidden strings (PlusTicket, PlusOrderedTicket, VixActivity): how each ends. */
    @Test
    public void hiddenStringActionsEndInTheirErrors() throws Exception
    {
        PurchasedTicket ticket = marioWithTickets().get(0);
        String id = "[\"" + ticket.getTicketId() + "\"]";
        // Here a non-numeric id is reported as an invalid action, unlike getQrCode.
        assertEquals("Invalid action null argument exception", text("getTicketWithId", "[\"x\"]"));
        assertEquals("Error Vix PLUGIN ERROR", text("getTicketWithId", id));
        // The stored purchased tickets are listed here as an empty array.
        assertEquals("OK []", text("getStoredPurchasedTickets", "[]"));
        assertEquals("Error Not a singleRide ticket.", text("signInMetroRide", id));
        assertEquals("Error Vix PLUGIN ERROR", text("activateTicketWithId", id));
        // Although activation reported an error, the ticket is now ACTIVE.
        assertEquals(PurchasedTicket.TicketStateEnum.ACTIVE, APIProvider.getTicketWithId(ticket.getTicketId()).getTicketState());
        // the seed's single ride: its ride is stamped before PlusTicket fails
        assertEquals("Error Vix PLUGIN ERROR", text("activateTicketWithId", "[\"5003\"]"));
        // signInMetroRide on 5003 fails while indexing an empty list or array.
        assertEquals("Error Index 0 out of bounds for length 0", text("signInMetroRide", "[\"5003\"]"));
        assertTrue(APIProvider.getTicketWithId(5003).isSingleRideActive());
        try {
            // As a plugin action, getPurchaseURL throws from a static initializer instead of
            // giving a result.
            console.exec("Vix", "getPurchaseURL", "[\"ITA\"]");
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof ArrayIndexOutOfBoundsException);
        }
        try {
            new PlusOrderedTicket(new OrderedTicket("BIT", "", "", "", 0, 0, 0, 0, 0, 150, false), "token");
            fail();
        } catch (UnsupportedOperationException e) {
            // StringDecoder.decode: no decoding in this build
        }
    }
}
