package app;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;

public class ResultDispatcher {
    /**
     * Sends an OK result and keeps the callback open; a null result is sent as an empty object.
     */
    public static void sendResult(CallbackContext callbackContext, JSONObject result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result == null ? new JSONObject() : result);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }
}
