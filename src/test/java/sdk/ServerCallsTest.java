/*
 * Drives APIProvider the way an app does: each call posts to a main-looper Handler, Console.settle
 * lets the host side answer, and the first message with what 0 is taken as the operation's result.
 * The helpers build on each other: initialized downloads the SDK data, and registeredAndLogged
 * adds a fresh account and logs it in. The tests walk through account changes, logins from other
 * devices, failing low-level POSTs and a ticket purchase through to activation. Expected messages,
 * prices, users and ticket counts come from the server's data, so changing that data changes these
 * assertions.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import core.ServerUrls;
import core.communication.DownloadUtils;

import exceptions.AccountDeferredException;
import exceptions.IncorrectPasswordException;
import exceptions.InvalidParametersException;
import exceptions.NoTicketsToUploadException;
import exceptions.NoUserLoggedException;
import exceptions.OtherDeviceAlreadyRegisteredException;

import modules.AtacPurchaseModule.dataStructureModule.ticketToken.OrderedTicket;
import modules.common.DeviceInitializer;
import modules.dataUpdateModule.VersionData.ConfigurationParser;
import modules.serverTimeCorrectionModule.ServerTimeCorrector;
import modules.ticketManagerModule.TicketData.PurchasedTicket;
import modules.ticketManagerModule.TicketSigner;

import net.velberio.myCicero.Console;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

/** The SDK's server calls through APIProvider, as an app calls it with a Handler, against the ticket server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest
{
    /**
     * The reseller id and key are sent on every SDK call; PASSWORD is used for the accounts these
     * tests create.
     */
    static final String RESELLER = "RS-0001", KEY = "b7e1c0de-5a1e-4c3b-9d2f-reseller0001", PASSWORD = "Secret#1";

    private Console console;
    private Context context;
    private final List<Message> messages = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception
    {
        // Only the reset matters here; the context comes from the Console's activity instead of
        // the one fresh() returns.
        SdkTestSupport.fresh();
        console = new Console();
        context = console.activity.getApplicationContext();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept;
                // storing msg itself would leave entries whose fields were cleared.
                messages.add(Message.obtain(msg));
            }
        };
    }

    /** Runs the call and the host's part, and gives the final message of the operation. */
    private APIResponse call(Runnable call) throws Exception
    {
        // Messages left over from earlier steps are delivered and dropped first, so they can't be
        // taken for this call's result.
        shadowOf(Looper.getMainLooper()).idle();
        messages.clear();
        call.run();
        console.settle();
        // Messages with any other what value are passed over. The first message with what 0 wins
        // even if more follow.
        for (Message m : messages) {
            if (m.what == 0) return (APIResponse) m.obj;
        }
        throw new AssertionError("no final message in " + messages);
    }

    private static void assertOk(String expected, APIResponse r)
    {
        // Passing the whole response as the failure text shows its exception or message when the
        // status differs.
        assertEquals(r.toString(), APIResponse.Status.ok, r.getStatus());
        // A null expected value skips the message check, for results whose text varies, such as a
        // token.
        if (expected != null) assertEquals(expected, r.getMessage());
    }

    private static void assertException(Class<?> type, APIResponse r)
    {
        assertEquals(r.toString(), APIResponse.Status.exception, r.getStatus());
        // isInstance lets subclasses of the expected exception pass.
        assertTrue(r.getException().toString(), type.isInstance(r.getException()));
    }

    private static void assertError(APIResponse r)
    {
        assertEquals(r.toString(), APIResponse.Status.error, r.getStatus());
    }

    private void initialized() throws Exception
    {
        assertOk("SDK data updated", call(() -> APIProvider.initAndUpdate(context, RESELLER, KEY, handler)));
    }

    private void registeredAndLogged(String name) throws Exception
    {
        initialized();
        // The email is derived from the name, so each name gives its own account. On success,
        // login answers with the user name.
        assertOk("user registered", call(() -> APIProvider.registerUser(name, name + "@example.org", PASSWORD, handler)));
        assertOk(name, call(() -> APIProvider.loginUser(name + "@example.org", PASSWORD, handler)));
    }

    /** What a browser does on the purchase page. */
    private static String open(String url) throws Exception
    {
        // A plain URL connection is enough to reach the purchase page and its pay endpoint.
        return DownloadUtils.readStream(new URL(url).openConnection().getInputStream());
    }

    @Test
    public void initAndUpdateDownloadsConfigurationKeyAndAnimationsThenInitSucceeds() throws Exception
    {
        // Before any data has been downloaded, init returns null.
        assertNull(APIProvider.init(context, RESELLER, KEY, handler));
        // requests are signed with the reseller key: a wrong key is refused
        APIResponse refused = call(() -> APIProvider.initAndUpdate(context, RESELLER, "wrong-key", handler));
        assertEquals("Incorrect request signature", refused.getMessage());
        initialized();
        // Once the data is stored, init returns non-null and posts its own ok result.
        assertOk("SDK initialized", call(() -> assertNotNull(APIProvider.init(context, RESELLER, KEY, handler))));
        assertNotNull(APIProvider.getFlashPassForToday());
        // Signing works only because the private key arrived with the update.
        assertNotNull(new TicketSigner(context).sign("ticket".getBytes()));
        assertOk("SDK data updated", call(() -> APIProvider.update(handler)));

        // the server's clock is 90 s ahead (stubs/ticketserver/data.json)
        long serverTime = call(() -> APIProvider.getServerTime(handler)).getBundle().getLong("serverTime");
        // The 5000 ms tolerance covers the time the call and settle take.
        assertEquals(System.currentTimeMillis() + 90000, serverTime, 5000);
        String corrected = call(() -> APIProvider.updateCorrectionFactor(handler)).getMessage();
        // The message ends with the correction in seconds: "Time correction updated: 90" gives 90,
        // and 88 to 92 passes.
        assertEquals(corrected, 90, Integer.parseInt(corrected.replace("Time correction updated: ", "")), 2);
        // With argument 0, the corrected time is about now plus the 90 s correction.
        assertEquals(System.currentTimeMillis() + 90000, ServerTimeCorrector.getCorrectedTime(0), 5000);
    }

    @Test
    public void accountIsRegisteredChangedAndDeleted() throws Exception
    {
        initialized();
        // An empty email is refused with error status before any account exists.
        assertError(call(() -> APIProvider.registerUser("anna", "", PASSWORD, handler)));
        registeredAndLogged("anna");
        // After registeredAndLogged, a second registration of the same email and a login with a
        // wrong password both give error status, not an exception.
        assertError(call(() -> APIProvider.registerUser("anna", "anna@example.org", PASSWORD, handler)));
        assertError(call(() -> APIProvider.loginUser("anna@example.org", "wrong", handler)));

        // Recovery runs in three steps: no link, the link sent, then a link that exists but with
        // the password unchanged.
        assertOk("No active password recovery link", call(() -> APIProvider.checkPasswordChange(handler)));
        assertOk("password recovery link sent", call(() -> APIProvider.forgotPasswordWhenLoggedIn(handler)));
        assertOk("password not changed", call(() -> APIProvider.checkPasswordChange(handler)));
        assertError(call(() -> APIProvider.forgotPasswordWhenLoggedOut("nobody@example.org", handler)));
        // An unknown email gives an error; a known one gives ok with a message that isn't checked.
        assertOk(null, call(() -> APIProvider.forgotPasswordWhenLoggedOut("anna@example.org", handler)));

        // Reading fiscal data fails until some has been set.
        assertError(call(() -> APIProvider.getFiscalInformationForUser(handler)));
        // An empty sixth argument is rejected as InvalidParametersException; the same call with it
        // filled in succeeds.
        assertException(InvalidParametersException.class, call(() -> APIProvider.setFiscalInformationForUser("Via Roma 1", "Roma", "IT", "anna@example.org", "RSSNNA80A41H501X", "", "00100", handler)));
        assertOk(null, call(() -> APIProvider.setFiscalInformationForUser("Via Roma 1", "Roma", "IT", "anna@example.org", "RSSNNA80A41H501X", "0612345", "00100", handler)));
        // The answer's message carries the stored fiscal data as JSON text.
        assertTrue(call(() -> APIProvider.getFiscalInformationForUser(handler)).getMessage().contains("\"FiscalCode\":\"RSSNNA80A41H501X\""));

        // A wrong password on an account change comes back as an exception result, not error
        // status.
        assertException(IncorrectPasswordException.class, call(() -> APIProvider.changeUserName("annab", "wrong", handler)));
        assertOk("user account changed", call(() -> APIProvider.changeUserName("annab", PASSWORD, handler)));
        assertOk("user account changed", call(() -> APIProvider.changeEmail("anna.b@example.org", PASSWORD, handler)));
        assertOk("user account changed", call(() -> APIProvider.changePassword("New#pass2", PASSWORD, handler)));
        // After the email change and the logout, the old email no longer logs in; the new email
        // with the new password does.
        APIProvider.logOut();
        assertError(call(() -> APIProvider.loginUser("anna.b@example.org", PASSWORD, handler)));
        assertOk("annab", call(() -> APIProvider.loginUser("anna.b@example.org", "New#pass2", handler)));

        // The password before the change is refused when deleting the account.
        assertException(IncorrectPasswordException.class, call(() -> APIProvider.deleteUserAccount(PASSWORD, handler)));
        assertOk("user account deleted", call(() -> APIProvider.deleteUserAccount("New#pass2", handler)));
        // Deleting the account also ends the login, so later account calls fail with
        // NoUserLoggedException.
        assertFalse(APIProvider.isLoggedIn());
        assertError(call(() -> APIProvider.loginUser("anna.b@example.org", "New#pass2", handler)));
        assertException(NoUserLoggedException.class, call(() -> APIProvider.changeUserName("x", PASSWORD, handler)));
    }

    @Test
    public void otherDeviceDeferredAccountAndSessionErrors() throws Exception
    {
        initialized();
        // mario.rossi is registered on another device, lucia.bianchi changed device less than a day ago
        assertException(OtherDeviceAlreadyRegisteredException.class, call(() -> APIProvider.loginUser("mario.rossi@example.org", "Passw0rd!", handler)));
        // Passing this device's own id moves the account here, and the login succeeds with the
        // user name as message.
        assertOk("mrossi", call(() -> APIProvider.loginUserWithNewDevice("mario.rossi@example.org", "Passw0rd!", DeviceInitializer.getDeviceId(context), handler)));
        assertException(AccountDeferredException.class, call(() -> APIProvider.loginUserWithNewDevice("lucia.bianchi@example.org", "Passw0rd!", DeviceInitializer.getDeviceId(context), handler)));

        // the tickets bought earlier
        assertOk("Purchased tickets downloaded", call(() -> APIProvider.downloadPurchasedTickets(handler)));
        // This account has three tickets in the server's data.
        assertEquals(3, APIProvider.getStoredPurchasedTickets().size());

        // the account moved to another device: this device's session ends
        assertOk("mrossi", call(() -> APIProvider.loginUserWithNewDevice("mario.rossi@example.org", "Passw0rd!", "another-phone", handler)));
        APIResponse r = call(() -> APIProvider.downloadPurchasedTickets(handler));
        assertError(r);
        assertTrue(r.getMessage(), r.getMessage().endsWith("User logged out"));
        assertFalse(APIProvider.isLoggedIn());

        // a POST that fails, whose answer can't be read, or whose server the check doesn't trust: one exception result each
        List<Integer> results = new ArrayList<>();
        // With a null Handler, a ResultReceiver runs onReceiveResult on the sending thread, so
        // results is filled before postRequest returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                results.add(resultCode);
            }
        };
        String body = "{\"ResellerId\":\"" + RESELLER + "\"}";
        // A path the server doesn't know.
        DownloadUtils.postRequest(context, ServerUrls.getUrl(context, "Unknown"), body, new Bundle(), new ConfigurationParser(), receiver);
        // A valid answer whose parser throws.
        DownloadUtils.postRequest(context, ServerUrls.getUrl(context, "ServerTime"), body, new Bundle(), new DownloadUtils.Parser() {
            @Override
            public int parse(Context context, JSONObject root, Bundle bundle) {
                throw new IllegalStateException("unreadable");
            }
        }, receiver);
        // The default context is replaced for one call and restored in finally, so the test's
        // later connections keep the original.
        SSLContext trusted = SSLContext.getDefault(), untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, null, null);
        SSLContext.setDefault(untrusting);
        try {
            DownloadUtils.postRequest(context, ServerUrls.getUrl(context, "ServerTime"), body, new Bundle(), new ConfigurationParser(), receiver);
        } finally {
            SSLContext.setDefault(trusted);
        }
        // Each of the three failures gives exactly one result, and each has code 2.
        assertEquals(Arrays.asList(2, 2, 2), results);
    }

    @Test
    public void ticketIsBoughtDownloadedAndActivatedOnline() throws Exception
    {
        registeredAndLogged("paolo");
        long userId = APIProvider.getUserAccount().getId();
        // With nothing activated, uploading fails with NoTicketsToUploadException.
        assertException(NoTicketsToUploadException.class, call(() -> APIProvider.uploadActivatedTickets(handler)));

        String url = APIProvider.getPurchaseURL(handler, APIProvider.Language.ITA);
        // The URL holds the user id, a 36-character session id, a timestamp, the language and a
        // 64-digit hex hash.
        assertTrue(url, url.matches("https://sdk\\.ticketing\\.test:8443/purchase\\?UserID=" + userId + "&SessionID=[-0-9a-f]{36}&Timestamp=\\d+&Lang=ITA&Hash=[0-9a-f]{64}"));
        // The session id is taken from the URL to build the pay request below.
        String session = url.replaceAll(".*SessionID=([^&]*).*", "$1");
        // Before the page is opened, the session is reported as not paid.
        assertEquals("The purchase session is not paid", call(() -> APIProvider.getTicketToken(handler)).getMessage());

        // the buyer opens the purchase page and pays: only then the token is given
        assertTrue(open(url).contains("\"Success\":true"));
        // Opening the page alone still gives no token.
        assertError(call(() -> APIProvider.getTicketToken(handler)));
        // The pay request goes to the purchase URL's path plus /pay, with the session and product
        // BIT.
        open(url.substring(0, url.indexOf('?')) + "/pay?SessionID=" + session + "&ProductId=BIT");
        APIResponse token = call(() -> APIProvider.getTicketToken(handler));
        assertOk(null, token);
        // The price of 150 comes from the server's data for BIT.
        assertEquals(150, token.getBundle().getInt("purchasedTicketPrice"));
        assertEquals("BIT", ((OrderedTicket) token.getBundle().getSerializable("orderedTicket")).getTicketTypeName());

        assertOk("Purchased tickets downloaded", call(() -> APIProvider.downloadPurchasedTickets(handler)));
        List<PurchasedTicket> tickets = APIProvider.getStoredPurchasedTickets();
        assertEquals(1, tickets.size());
        // The downloaded ticket carries the same token that getTicketToken returned as its
        // message.
        assertEquals(token.getMessage(), tickets.get(0).getTicketToken());
        long id = tickets.get(0).getTicketId();

        messages.clear();
        // Activation uploads the ticket at once; the message counts one ticket.
        assertOk("uploaded 1 tickets", call(() -> APIProvider.activateTicketWithId(id, handler)));
        assertEquals(PurchasedTicket.TicketStateEnum.ACTIVE, APIProvider.getTicketWithId(id).getTicketState());
        // the server has the activation: a new download keeps the ticket active
        call(() -> APIProvider.downloadPurchasedTickets(handler));
        assertEquals(PurchasedTicket.TicketStateEnum.ACTIVE, APIProvider.getTicketWithId(id).getTicketState());
    }
}
