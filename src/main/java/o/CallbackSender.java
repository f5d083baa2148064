/*
 * Static helpers that answer a Cordova CallbackContext: success or error with a JSON object, or an
 * OK result carrying a boolean or an int.
 */
package o;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 * Answers a Cordova callback once: an object, an error object, a boolean or a number.
 */
public class CallbackSender {

    public static void success(CallbackContext callbackContext, JSONObject result) {
        callbackContext.success(result);
    }

    public static void error(CallbackContext callbackContext, JSONObject result) {
        callbackContext.error(result);
    }

    public static void sendBoolean(CallbackContext callbackContext, boolean value) {
        // Goes through PluginResult because CallbackContext.success has no boolean overload.
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    public static void sendValue(CallbackContext callbackContext, int value) {
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }
}
