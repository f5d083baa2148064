/*
 * Static handlers that read arguments from a JSON array, pass them to PluginBridge, and report
 * results through CallbackSender on the given CallbackContext. Asynchronous results arrive through
 * callback objects that send success or error to the same context, so a handler's return value
 * only says whether the request was made. Many return false when reading an argument or the bridge
 * call throws, a few return true regardless, and some are void.
 */
package o;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginActions {

    /**
     * The setting is sent as JSON only when the bridge has one; with none, nothing is sent but
     * true is still returned.
     */
    public static boolean sendCurrentSetting(final CallbackContext callbackContext) {
        SettingInfo setting = PluginBridge.getCurrentSetting();
        if (setting != null) {
            CallbackSender.success(callbackContext, setting.toJson());
        }
        return true;
    }

    /**
     * A missing or non-boolean args[0], or any Throwable from the bridge, is logged and gives
     * false.
     */
    public static boolean setFlag(final JSONArray args) {
        try {
            PluginBridge.setFlag(args.getBoolean(0));
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads two ints from args[0] and args[1]; because the method is void, failures are only
     * logged.
     */
    public static void setOffset(final JSONArray args) {
        try {
            PluginBridge.setOffset(args.getInt(0), args.getInt(1));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns as soon as the request has started; the outcome is sent later through the callback.
     */
    public static boolean requestString(final CallbackContext callbackContext, final JSONArray args) {
        try {
            PluginBridge.requestString(args.getString(0), new PluginBridge.StringCallback() {
                @Override
                public void onSuccess(final String idfa) {
                    try {
                        // This is the reply when the bridge passes null. A non-null string is
                        // itself parsed as a JSON object, so a non-JSON string throws
                        // JSONException, which is logged, and no success is sent.
                        JSONObject result = new JSONObject("{'success' : 'true'}");
                        if (idfa != null) {
                            result = new JSONObject(idfa);
                        }
                        CallbackSender.success(callbackContext, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final PluginBridge.ErrorInfo error) {
                    try {
                        final JSONObject result = new JSONObject();
                        // String.valueOf turns a null message into the text "null" instead of
                        // failing the put.
                        result.put("error", String.valueOf(error.getMessage()));
                        CallbackSender.error(callbackContext, result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean requestDefault(final CallbackContext callbackContext) {
        // The lambda is the bridge's callback, and whatever object it receives is sent as success.
        PluginBridge.requestDefault(object -> CallbackSender.success(callbackContext, object));
        return true;
    }

    /**
     * Errors here are logged, but true is still returned.
     */
    public static boolean setJsonObject(final JSONArray args) {
        try {
            PluginBridge.setJsonObject(args.getJSONObject(0));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public static boolean setStringList(final JSONArray args) {
        try {
            final Collection<String> identifiers = new ArrayList<>();
            // Each element is converted with toString, so numbers or nested arrays become strings
            // instead of being rejected.
            for (int i = 0; i < args.length(); i++) {
                identifiers.add(args.get(i).toString());
            }
            PluginBridge.setStringList(identifiers);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean requestJsonObject(final CallbackContext callbackContext, final JSONArray args) {
        try {
            PluginBridge.requestJsonObject(args.getJSONObject(0),

                    new PluginBridge.JsonCallback() {

                        @Override
                        public void onSuccess(final JSONObject result) {
                            CallbackSender.success(callbackContext, result);
                        }

                        @Override
                        public void onError(final JSONObject error) {
                            CallbackSender.error(callbackContext, error);
                        }
                    });
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Anything the bridge call returns is dropped; the result only reflects whether it threw.
     */
    public static boolean getDescriptor() {
        try {
            PluginBridge.getDescriptor();
        } catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Returns true only after the bridge call completes without throwing.
     */
    public static boolean setInt(final JSONArray args) {
        try {
            PluginBridge.setInt(args.getInt(0));
            return true;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean setStringValue(final JSONArray args) {
        try {
            PluginBridge.setStringValue(args.getString(0));
            return true;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * If args[0] can't be read as a boolean, the error is logged and false is passed on, so the
     * bridge is still called.
     */
    public static boolean setBooleanCallback(final CallbackContext callbackContext, final JSONArray args) {
        boolean ifaEnabled = false;
        try {
            ifaEnabled = args.getBoolean(0);
        } catch (final JSONException e) {
            e.printStackTrace();

        }
        // Each result the bridge reports is sent to the context as a boolean.
        PluginBridge.setBooleanCallback(ifaEnabled, new PluginBridge.BooleanCallback() {

            @Override
            public void onResult(final boolean something) {
                CallbackSender.sendBoolean(callbackContext, something);
            }

        });
        return true;
    }

    /**
     * Only a JSONException from reading args[0] is caught; anything else the bridge throws
     * propagates to the caller.
     */
    public static boolean setBooleanValue(final JSONArray args) {
        try {
            PluginBridge.setBooleanValue(args.getBoolean(0));
        } catch (final JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean sendToken(final CallbackContext callbackContext) {
        CallbackSender.sendBoolean(callbackContext, PluginBridge.getTokenFlag());
        return true;
    }

    public static boolean sendSubscription(final CallbackContext callbackContext) {
        CallbackSender.sendBoolean(callbackContext, PluginBridge.isSubscribed());
        return true;
    }

    /**
     * Answers false without consulting the bridge.
     */
    public static boolean sendFalse(final CallbackContext callbackContext) {
        CallbackSender.sendBoolean(callbackContext, false);
        return true;
    }

    public static boolean setAsBinder(final CallbackContext callbackContext, final JSONArray args) {
        try {
            PluginBridge.setAsBinder(args.getBoolean(0));
        } catch (final JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean setAsInterface(final JSONArray args) {
        try {
            PluginBridge.setAsInterface(args.getBoolean(0));
        } catch (final JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The second argument is optional: with a single element, extra stays null, and with more,
     * args[1] is read as a string.
     */
    public static boolean requestWithArgs(final CallbackContext callbackContext, final JSONArray args) {
        try {
            String extra = null;
            if (args.length() > 1) {
                extra = args.getString(1);
            }
            // Only JSONException is caught, so other exceptions from the bridge call propagate to
            // the caller.
            PluginBridge.requestWithArgs(args.getString(0), extra, new PluginBridge.AvailabilityCallback() {
                @Override
                public void onSuccess(final JSONObject result) {
                    CallbackSender.success(callbackContext, result);
                }

                @Override
                public void onFailure(final PluginBridge.Availability availability) {
                    // A failure reply carries the availability's value rather than a JSON object.
                    CallbackSender.sendValue(callbackContext, availability.getValue());
                }
            });
        } catch (final JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Replies are handled the same way as in requestWithArgs, but no arguments are read.
     */
    public static boolean requestAvailability(final CallbackContext callbackContext) {
        PluginBridge.requestAvailability(new PluginBridge.AvailabilityCallback() {
            @Override
            public void onSuccess(final JSONObject result) {
                CallbackSender.success(callbackContext, result);
            }

            @Override
            public void onFailure(final PluginBridge.Availability availability) {
                CallbackSender.sendValue(callbackContext, availability.getValue());
            }

        });
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static void checkConnected() {
        PluginBridge.checkConnection();
    }

    /**
     * Because the method is void, a bad argument is only logged.
     */
    public static void setBooleanOption(final JSONArray args) {
        try {
            PluginBridge.setBooleanOption(args.getBoolean(0));
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

}
