/*
 * Drives the Cordova bridge helpers CallbackHelper, PluginActions, ObserverBridge and
 * JsonRequestHandler and checks what each sends back. Each test uses the nested Context, which
 * keeps every PluginResult so the test can read the newest message or count how many were sent.
 * The tests show that argument checks return false without sending anything and that settings
 * stored by one call come back from another. They also show that change events carry from and to
 * states and keep the callback, and that a request handler passes both a success and a 400 error
 * to its listener.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CordovaBridgesTest {

    /**
     * Overriding sendPluginResult keeps each result in the list, in order, instead of handing it
     * on; the superclass gets the callback id "1" and a null webview.
     */
    static class Context extends CallbackContext {
        final List<PluginResult> results = new ArrayList<>();

        Context() {
            super("1", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /**
         * Message of the newest result; throws if nothing has been sent yet.
         */
        String last() {
            return results.get(results.size() - 1).getMessage();
        }
    }

    @Test
    public void callbackHelperAnswersFromTheBridge() throws Exception {
        Context c = new Context();
        // With two arguments, the first is sent back as value and the second as extra.
        assertTrue(CallbackHelper.executeWithArgs(c, new JSONArray("[\"id1\",\"hash\"]")));
        assertEquals("{\"value\":\"id1\",\"extra\":\"hash\"}", c.last());
        // An empty id still returns true, meaning it was handled, but the second result sent has
        // ERROR status.
        assertTrue(CallbackHelper.execute(c, new JSONArray("[\"\"]")));
        assertEquals(PluginResult.Status.ERROR.ordinal(), c.results.get(1).getStatus());
        // With no arguments an empty JSON object is sent.
        assertTrue(CallbackHelper.execute(c));
        assertEquals("{}", c.last());
        // A single argument is refused: the call returns false and sends nothing, so the count
        // stays at three.
        assertFalse(CallbackHelper.executeWithArgs(c, new JSONArray("[\"id2\"]")));
        assertEquals(3, c.results.size());
    }

    @Test
    public void pluginActionsSetAndAnswer() throws Exception {
        Context c = new Context();
        assertTrue(PluginActions.setFlag(new JSONArray("[true]")));
        // The number 2 is stored as the string "2", as the setting reported below shows.
        assertTrue(PluginActions.setStringList(new JSONArray("[\"x\",2]")));
        // setInt with no argument returns false and leaves "int" out of the reported setting.
        assertFalse(PluginActions.setInt(new JSONArray("[]")));
        PluginActions.sendCurrentSetting(c);
        JSONObject setting = new JSONObject(c.last());
        assertTrue(setting.getBoolean("flag"));
        assertEquals("[\"x\",\"2\"]", setting.getJSONArray("stringList").toString());
        assertFalse(setting.has("int"));
        PluginActions.sendToken(c);
        assertEquals("true", c.last());
        PluginActions.requestAvailability(c);
        assertEquals("0", c.last());
        assertTrue(PluginActions.requestString(c, new JSONArray("[\"s\"]")));
        assertEquals("s", new JSONObject(c.last()).getString("string"));
    }

    @Test
    public void observerBridgeSendsEachChange() throws Exception {
        Context permission = new Context(), email = new Context();
        ObserverBridge.setNotificationContext(permission);
        ObserverBridge.setEmailContext(email);
        // Both values are set to false first so the later true calls are real changes; clearing
        // the lists drops whatever these setup calls sent.
        ObserverRegistry.setNotificationsEnabled(false);
        ObserverRegistry.setEmailSubscribed(false);
        permission.results.clear();
        email.results.clear();
        ObserverRegistry.setNotificationsEnabled(true);
        ObserverRegistry.setEmailSubscribed(true);
        // Each change is sent as a from and to pair, and the result keeps the callback so later
        // changes reach the same context.
        assertEquals("{\"from\":{\"status\":1},\"to\":{\"status\":2}}", permission.last());
        assertTrue(permission.results.get(0).getKeepCallback());
        assertEquals("{\"from\":{\"isEmailSubscribed\":false},\"to\":{\"isEmailSubscribed\":true}}", email.last());
    }

    @Test
    public void jsonRequestHandlerPassesBothOutcomes() throws Exception {
        final List<String> answers = new ArrayList<>();
        JsonResponseListener listener = new JsonResponseListener() {
            public void onResponse(String s) { answers.add(s); }
            public void onError(int i, String s, Throwable throwable) { answers.add(i + " " + s); }
        };
        JsonRequestHandler handler = new JsonRequestHandler();
        // The answer to the second send to the same path carries count 2, while the send with a
        // null body reaches onError with code 400.
        handler.send("players/a", new JSONObject("{\"tag\":1}"), listener);
        handler.send("players/a", new JSONObject("{\"tag\":2}"), listener);
        handler.send("players/a", null, listener);
        assertEquals(2, new JSONObject(answers.get(1)).getInt("count"));
        assertTrue(answers.get(2).startsWith("400 "));
    }
}
