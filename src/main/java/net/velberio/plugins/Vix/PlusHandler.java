/*
 * Turns messages from the Vix SDK into Cordova plugin results. handleMessage copies status and
 * message from an APIResponse, or the object's text otherwise, into a JSON object. Known error
 * messages and exception types become a "type" field with an ERROR status, and two commands also
 * get the user's lockout state from APIProvider. A message whose what is 0 ends the task: the
 * listener is told and the result goes to the stored callback, while other what values reach the
 * listener as progress.
 */
package net.velberio.plugins.Vix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import exceptions.AccountDeferredException;
import exceptions.ConnectionStatusException;
import exceptions.IncorrectDeviceIDException;
import exceptions.OtherDeviceAlreadyRegisteredException;

import modules.userAccountManagerModule.UserData.User;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.APIProvider;
import sdk.APIResponse;

public class PlusHandler extends Handler {

  private static String TAG = "PLUSHANDLER";
  /**
   * Receives the final result; it is null-checked before use.
   */
  protected CallbackContext globalCallbackContext;
  private OnTaskFinished onTaskFinished;
  /**
   * Compared case-insensitively to pick the lockout branches; null when built with the
   * two-argument constructor.
   */
  private String issuedCommand;
  private Context mContext;

  public PlusHandler(Context context, CallbackContext globalCallbackContext, OnTaskFinished onTaskFinished, String command) {
    this.globalCallbackContext = globalCallbackContext;
    this.onTaskFinished = onTaskFinished;
    this.issuedCommand = command;
    this.mContext = context;
  }

  /**
   * Leaves onTaskFinished and issuedCommand null, so the command branches never match, and since
   * sending sits inside the listener check, this handler sends no result.
   */
  public PlusHandler(Context context, CallbackContext globalCallbackContext) {
    this.globalCallbackContext = globalCallbackContext;
    this.mContext = context;
  }

  @Override
  public void handleMessage(Message msg) {

    PluginResult result = null;
    Log.d(TAG, "HANDLING MESSAGE: " + this.issuedCommand);
    JSONObject callbackResult = new JSONObject();
    // Any other object gets status "unkown" and its toString as message, so it ends as an OK
    // result unless a command branch replaces it.
    if (msg.obj instanceof APIResponse) {
      try {
        callbackResult.put("status", ((APIResponse) msg.obj).getStatus());
        callbackResult.put("message", ((APIResponse) msg.obj).getMessage());
      } catch (JSONException e) {

        e.printStackTrace();
      }
    } else {
      try {
        callbackResult.put("status", "unkown");
        callbackResult.put("message", msg.obj.toString());
      } catch (JSONException e) {

        e.printStackTrace();
      }
    }
    try {

      // Error messages are matched against localized string resources by exact text; text that
      // matches neither stays a plain ERROR without a type.
      if (callbackResult.getString("status").equals("error")) {
        if (callbackResult.getString("message").equals(mContext.getString(getResourceId("string", "vix_error_time")))) {
          callbackResult.put("status", "exception");
          callbackResult.put("type", "TimeStampTooOldException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else if (callbackResult.getString("message").equals(mContext.getString(getResourceId("string", "vix_error_device_already_registered")))) {
          callbackResult.put("status", "exception");
          callbackResult.put("type", "DeviceAlreadyRegisteredException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else {
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        }
      } else if (callbackResult.getString("status").equals("exception")) {
        // Reaching here means msg.obj is an APIResponse, because the fallback branch never sets
        // status "exception".
        Exception exception = ((APIResponse) msg.obj).getException();
        if (exception instanceof OtherDeviceAlreadyRegisteredException) {
          callbackResult.put("type", "OtherDeviceAlreadyRegisteredException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else if (exception instanceof ConnectionStatusException) {
          callbackResult.put("type", "ConnectionStatusException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else if (exception instanceof IncorrectDeviceIDException) {
          callbackResult.put("type", "IncorrectDeviceIDException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else if (exception instanceof AccountDeferredException) {
          callbackResult.put("type", "AccountDeferredException");
          result = new PluginResult(PluginResult.Status.ERROR, callbackResult);
        } else {
          // An exception of any other type still yields OK, with status "exception" left in the
          // JSON.
          result = new PluginResult(PluginResult.Status.OK, callbackResult);
        }
      } else {
        result = new PluginResult(PluginResult.Status.OK, callbackResult);
      }
      // On completion of an ok login, isLockedOut and lockedOutUntil are added, for example a
      // deferredUntil of 5000 with isLockedOut false gives lockedOutUntil 0; the result is rebuilt
      // with the status already chosen so it carries the new fields.
      if ("loginUserWithNewDevice".equalsIgnoreCase(this.issuedCommand)) {
        if (msg.what == 0) {
          if (callbackResult.getString("status").equals("ok")) {
            Log.d(TAG, "PlusHanlder.loginUserWithNewDevice()");
            User user = APIProvider.getUserAccount();
            if (user != null) {
              Log.d(TAG, "PlusHanlder.loginUserWithNewDevice: Oggetto User recuperato");
              boolean isLockedOut = user.isAccountDeferred();
              long deferredUntil = user.getDeferredUntil();
              long lockedOutUntil = isLockedOut ? deferredUntil : 0;
              Log.d(TAG, "user.isAccountDeferred() = " + isLockedOut + " Until: " + deferredUntil + "ms");
              callbackResult.put("isLockedOut", isLockedOut);
              callbackResult.put("lockedOutUntil", lockedOutUntil);
              result = new PluginResult(PluginResult.Status.values()[result.getStatus()], callbackResult);
            }
          }
        }
      }
      // Replies with a new JSON object instead of the SDK response: OK with status ok when a user
      // is loaded, or ERROR typed UserNotLoggedinException when getUserAccount returns null.
      if ("getUserLockedOutStatus".equalsIgnoreCase(this.issuedCommand)) {
        if (msg.what == 0) {
          Log.d(TAG, "PlusHanlder.getUserLockedOutStatus()");
          User user = APIProvider.getUserAccount();
          if (user != null) {
            Log.d(TAG, "PlusHanlder.getUserLockedOutStatus: Oggetto User recuperato");
            boolean isLockedOut = user.isAccountDeferred();
            long deferredUntil = user.getDeferredUntil();
            long lockedOutUntil = isLockedOut ? deferredUntil : 0;
            JSONObject lockedOutStatus = new JSONObject();
            lockedOutStatus.put("status", APIResponse.Status.ok);
            lockedOutStatus.put("message", "");
            Log.d(TAG, "user.getUserLockedOutStatus() = " + isLockedOut + " Until: " + deferredUntil + "ms");
            lockedOutStatus.put("isLockedOut", isLockedOut);
            lockedOutStatus.put("lockedOutUntil", lockedOutUntil);
            result = new PluginResult(PluginResult.Status.OK, lockedOutStatus);
          } else {
            JSONObject lockedOutStatus = new JSONObject();
            lockedOutStatus.put("message", "UserNotLoggedinException");
            lockedOutStatus.put("status", "exception");
            lockedOutStatus.put("type", "UserNotLoggedinException");
            result = new PluginResult(PluginResult.Status.ERROR, lockedOutStatus);
          }
        }
      }
    } catch (JSONException e) {

      e.printStackTrace();
      // Any JSON failure while classifying replaces the result with a plain ERROR string.
      result = new PluginResult(PluginResult.Status.ERROR, "Error parsing response status");
    }

    Log.d(TAG, "RESULT: " + callbackResult.toString());

    // Other what values are progress updates, forwarded as JSON text to onStillWorking with
    // nothing sent to the callback.
    if (msg.what == 0) {
      Log.d("VIX", "VIX TASK FINISHED");
      if (this.onTaskFinished != null) {
        this.onTaskFinished.onFinish();

        // Used only for logging, and guarded so the user is read only when an instance exists and
        // someone is logged in.
        if (APIProvider.doesInstanceExist() && APIProvider.isLoggedIn()) {
          User user = APIProvider.getUserAccount();
          Log.d(TAG, "APIProvider.getUserAccount isAccountDeferred=" + user.isAccountDeferred() +
              " getDeferredUntil()=" + user.getDeferredUntil());
        }
        if (globalCallbackContext != null) {
          globalCallbackContext.sendPluginResult(result);
        }
      }
    } else {
      Log.d("VIX", "VIX TASK NOT FINISHED");
      if (this.onTaskFinished != null) {
        this.onTaskFinished.onStillWorking(callbackResult.toString());
      }
    }
  }

  /**
   * Resolves a resource by name and type in the app's own package; getIdentifier returns 0 when no
   * such resource exists.
   */
  private int getResourceId(String type, String name) {
    return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
  }
}
