/*
 * Adapts Bridge calls to Cordova callbacks: each method starts a Bridge call and registers a
 * listener that reports a success result, or an error object of the form {"error": message}, to
 * the same CallbackContext through PluginResults. The boolean returned only tells whether the call
 * was started; the outcome arrives later through the listener.
 */
package o;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHelper {

  /**
   * Index 0 and index 1 of args are read as strings; a missing index throws JSONException, which
   * the catch below turns into a false return.
   */
  public static boolean executeWithArgs(final CallbackContext callbackContext, JSONArray args) {
    try {
      Bridge.call(args.getString(0), args.getString(1), new Bridge.Listener() {
        @Override public void onSuccess(JSONObject result) {
          PluginResults.success(callbackContext, result);
        }

        @Override public void onError(Bridge.Failure failure) {
          try {
            // String.valueOf turns a null failure message into the text "null", so the error
            // object always carries a value.
            JSONObject errorMessage = new JSONObject().put("error", String.valueOf(failure.getMessage()));
            PluginResults.error(callbackContext, errorMessage);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
        }
      });
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
  }

  public static boolean execute(final CallbackContext callbackContext, JSONArray args) {
    try {
      // Only index 0 is read, and null is passed as the second Bridge argument.
      Bridge.call(args.getString(0), null, new Bridge.Listener() {
        @Override public void onSuccess(JSONObject result) {
          PluginResults.success(callbackContext, result);
        }

        @Override public void onError(Bridge.Failure failure) {
          try {
            JSONObject errorMessage = new JSONObject().put("error", String.valueOf(failure.getMessage()));
            PluginResults.error(callbackContext, errorMessage);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
        }
      });
      return true;
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * There is no try/catch here, so an exception thrown by Bridge.call propagates to the caller
   * instead of producing false.
   */
  public static boolean execute(final CallbackContext callbackContext) {
    Bridge.call(new Bridge.Listener() {
      @Override public void onSuccess(JSONObject result) {
        PluginResults.success(callbackContext, result);
      }

      @Override public void onError(Bridge.Failure failure) {
        try {
          JSONObject errorMessage = new JSONObject().put("error", String.valueOf(failure.getMessage()));
          PluginResults.error(callbackContext, errorMessage);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    return true;
  }
}
