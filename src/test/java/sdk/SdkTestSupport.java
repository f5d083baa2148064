/*
 * Sets up SDK state for tests without a server round trip. fresh() closes the provider and resets
 * the preferences and database singletons. The store helpers pass hand-written JSON through the
 * SDK's own download parsers, so the data lands where a real download would put it. A main-looper
 * Handler records each message as one line of text, which drain() collects after running the
 * looper. initAndLogin chains these steps: a clean app, an animation dated now, init, then a login
 * finished by feeding its callback a parsed user.
 */
package sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import core.SdkPreferences;
import core.TicketDatabase;
import core.communication.DownloadUtils;
import core.logging.JsonDateUtils;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import modules.dataUpdateModule.PrivateKeysData.PrivateKeyParser;
import modules.dataUpdateModule.VersionData.ConfigurationParser;
import modules.flashPassManagerModule.FlashPassAnimData.FlashPassAnimationParser;
import modules.ticketManagerModule.TicketData.PurchasedTicketsDownloadParser;
import modules.userAccountManagerModule.AuthRequest;
import modules.userAccountManagerModule.UserData.UserParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the SDK tests: data stored through the SDK's own parsers and a message log. */
public class SdkTestSupport {
    public static final long DAY = 86400000L;
    /**
     * Static, so it outlives a single test; fresh() clears it and drain() empties it after
     * delivery.
     */
    public static final List<String> messages = new ArrayList<>();
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            APIResponse r = (APIResponse) m.obj;
            // A line reads arg1, what, status, then the exception's simple class name or, when
            // there is no exception, the message. The cast assumes every message's obj is an
            // APIResponse.
            messages.add(m.arg1 + " " + m.what + " " + r.getStatus() + " "
                    + (r.getException() != null ? r.getException().getClass().getSimpleName() : r.getMessage()));
        }
    };

    /** Robolectric gives each test a new app; the SDK's singletons are cleared to follow it. */
    public static Context fresh() throws Exception {
        // The provider is closed first, so nothing from the previous test's application stays
        // reachable through it.
        APIProvider.close();
        for (Class<?> c : new Class<?>[]{SdkPreferences.class, TicketDatabase.class}) {
            // Each class must declare a static field named instance. Setting it to null makes the
            // next use build a new one on the new application; if the field is renamed,
            // getDeclaredField throws.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        messages.clear();
        return RuntimeEnvironment.getApplication();
    }

    public static List<String> drain() {
        // Idling delivers every message already posted, so the copy holds the complete log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    public static String date(long ms) {
        // Epoch milliseconds go in as their decimal text, which toJsonDate turns into the date
        // form the parsers read.
        return JsonDateUtils.toJsonDate(Long.toString(ms));
    }

    static void parse(DownloadUtils.Parser parser, Context ctx, String json) throws Exception {
        Bundle b = new Bundle();
        // A nonzero return code means failure; the Bundle's exception entry is put into the
        // assertion text.
        int rc = parser.parse(ctx, new JSONObject(json), b);
        if (rc != 0) throw new AssertionError("parser failed: " + b.get("exception"));
    }

    public static void storeAnimation(Context ctx, int color, int shape, long date) throws Exception {
        parse(new FlashPassAnimationParser(), ctx, "{FlashPassAnimations:[{ColorCode:" + color + ",ShapeCode:" + shape
                + ",Date:'" + date(date) + "'}]}");
    }

    public static KeyPair storeKey(Context ctx) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        // Only the private key is stored, Base64 on one line so it fits inside the JSON string.
        // Its KeyId 3 matches the RsaKeyId that storeConfiguration writes. The pair is returned so
        // a test can check signatures against the public key.
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        String key = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP);
        parse(new PrivateKeyParser(), ctx, "{ClientPrivateKey:'" + key + "',KeyId:3}");
        return pair;
    }

    public static void storeConfiguration(Context ctx, String extra) throws Exception {
        // extra is spliced in before the closing brace, so it must begin with a comma.
        parse(new ConfigurationParser(), ctx, "{TopologyVersionId:1,RsaKeyId:3,FlashPassAnimationId:1" + extra + "}");
    }

    public static void storeTickets(Context ctx, JSONObject... tickets) throws Exception {
        parse(new PurchasedTicketsDownloadParser(), ctx, new JSONObject().put("PurchasedTickets", new JSONArray(tickets)).toString());
    }

    public static JSONObject ticket(long id, long purchased, int expirationDays) throws Exception {
        // Every ticket is inactive, in state 0, with fixed type fields; only id, purchase date and
        // expiration days vary.
        return new JSONObject().put("PurchasedTicketId", id).put("TicketState", 0).put("IsActive", false)
                .put("TicketTypeId", 7).put("ConcessionName", "Ordinary").put("TicketTypeName", "BIT")
                .put("PurchasedDate", date(purchased)).put("ExpirationDays", expirationDays).put("TimeOfValidity", 100);
    }

    /** init with today's animation stored, then a user logged in the way login stores it. */
    public static Context initAndLogin() throws Exception {
        Context ctx = fresh();
        // The animation is stored before init, dated now.
        storeAnimation(ctx, 3, 3, System.currentTimeMillis());
        APIProvider.init(ctx, "R1", "K1");
        AuthRequest login = new AuthRequest(7, ctx, new MessageSender(handler)).setEmail("ann@example.org").setPassword("pw1");
        // No server answers here: the callback gets a Bundle that UserParser filled as a download
        // would, and drain() then discards the login messages.
        login.login();
        Bundle b = new Bundle();
        new UserParser().parse(ctx, new JSONObject("{User:{Id:42,Name:'ann',Email:'ann@example.org'}}"), b);
        login.createCallback().onResult(b);
        drain();
        return ctx;
    }
}
