/*
 * Converts Cordova plugin arguments from a JSONArray into plain Java values and passes them to
 * PluginHost. Methods that produce a value send it back through the CallbackContext. Each dispatch
 * method returns true on success and false when the first argument is missing or has the wrong
 * JSON type, after printing the stack trace.
 */
package app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginBridge {
    // Sends an OK result and keeps the callback open for further results.
    private static void sendKeepCallbackResult(CallbackContext callbackContext, JSONObject result) {
        JSONObject resultObject = result;
        // A null result is replaced with an empty object, so the PluginResult always carries a
        // JSON object.
        if (result == null) {
            resultObject = new JSONObject();
        }

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, resultObject);
        // Keeping the callback lets later results reach the same JavaScript callback instead of
        // closing it after this one.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    public static boolean dispatchObjectEvent(JSONArray args) {
        try {
            JSONObject opts = args.getJSONObject(0);
            Map<String, Object> matches = new HashMap<>();
            // Only top-level keys are copied, and nested objects or arrays stay as org.json
            // values. For example, {"a":1,"b":{"c":2}} gives a map with the keys a and b.
            Iterator<String> keys = opts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                matches.put(key, opts.get(key));
            }

            PluginHost.applyOptions(matches);
            return true;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static boolean dispatchStringList(JSONArray args) {
        try {
            JSONArray items = args.getJSONArray(0);
            List<String> itemsList = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                String item = items.getString(i);
                itemsList.add(item);
            }

            PluginHost.applyStringList(itemsList);
            return true;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static boolean sendValueResult(CallbackContext callbackContext, JSONArray args) {
        try {
            String name = args.getString(0);
            Object result = PluginHost.getValue(name);
            // When the host has no value, the caller receives {} instead of {"value": ...}, so the
            // absence of the key signals a missing value.
            if (result == null) {
                sendKeepCallbackResult(callbackContext, new JSONObject());
            } else {
                sendKeepCallbackResult(callbackContext, new JSONObject().put("value", result));
            }

            return true;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static boolean setState(JSONArray args) {
        try {
            // This throws JSONException when the first argument cannot be read as a boolean, which
            // makes the method return false.
            boolean state = args.getBoolean(0);
            PluginHost.setState(state);
            return true;
        } catch (JSONException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    public static boolean sendConnect(CallbackContext callbackContext) {
        // The connect result is passed to ResultDispatcher, and the method returns true whatever
        // connect yields.
        ResultDispatcher.sendResult(callbackContext, PluginHost.connect());
        return true;
    }
}
