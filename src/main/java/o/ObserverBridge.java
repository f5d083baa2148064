/*
 * Connects native observer events to Cordova JavaScript callbacks. Each set call records the
 * latest CallbackContext in a static field and, only on its first call, registers one observer
 * with ObserverRegistry. Later calls just swap the target, because every observer reads the stored
 * context when an event arrives. The handlers turn state changes into from/to JSON, renaming some
 * keys, and send them as kept-alive OK results.
 */
package o;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class ObserverBridge {
    private static CallbackContext notificationContext;
    private static CallbackContext relationshipContext;
    private static CallbackContext emailContext;

    private static PermissionObserver notificationListener;
    private static SubscriptionObserver subscriptionListener;
    private static EmailSubscriptionObserver emailListener;
    private static StateObserver relationshipListener;
    private static CallbackContext blockContext;

    public static CallbackContext getNotificationContext() {
        return notificationContext;
    }

    public static CallbackContext getRelationshipContext() {
        return relationshipContext;
    }

    public static CallbackContext getEmailContext() {
        return emailContext;
    }

    /**
     * Delegates to sendPluginResult; context must be non-null, or the send throws.
     */
    public static void sendResult(CallbackContext context, final JSONObject resultData) {
        sendPluginResult(context, resultData);
    }

    /**
     * Public entry to mergeJson; both input objects are changed in place.
     */
    public static JSONObject buildMergedJson(JSONObject fromObj, JSONObject toObj, String oldKeyName, String newKeyName) {
        return mergeJson(fromObj, toObj, oldKeyName, newKeyName);
    }

    private static void sendPluginResult(CallbackContext context, final JSONObject resultData) {
        JSONObject res = resultData;
        if (resultData == null) {
            // A null payload is sent as an empty object instead of failing.
            res = new JSONObject();
        }

        PluginResult result = new PluginResult(PluginResult.Status.OK, res);
        // Keeping the callback lets the same JavaScript callback receive every later change;
        // without it Cordova would drop the callback after the first result.
        result.setKeepCallback(true);
        context.sendPluginResult(result);
    }

    /**
     * Renames oldKeyName to newKeyName in both objects, then nests them under "from" and "to". For
     * example, {"isSubscribed":true} becomes {"isEmailSubscribed":true}.
     */
    private static JSONObject mergeJson(JSONObject fromObj, JSONObject toObj, String oldKeyName, String newKeyName) {
        JSONObject resultSubscriptionJson = new JSONObject();
        try {
            boolean oldVal = fromObj.getBoolean(oldKeyName);
            fromObj.put(newKeyName, oldVal);
            fromObj.remove(oldKeyName);

            oldVal = toObj.getBoolean(oldKeyName);
            toObj.put(newKeyName, oldVal);
            toObj.remove(oldKeyName);

            resultSubscriptionJson.put("from", fromObj);
            resultSubscriptionJson.put("to", toObj);
        } catch (JSONException e) {
            // The from and to entries are added only after both renames, so a missing key in
            // either object returns an empty object.
            e.printStackTrace();
        }
        return resultSubscriptionJson;
    }

    /**
     * Registers the permission observer only on the first call; later calls only change where its
     * events go. Always returns true.
     */
    public static boolean setNotificationContext(CallbackContext context) {
        notificationContext = context;

        if (notificationListener == null) {
            notificationListener = new PermissionObserver() {
                @Override
                public void onOSPermissionChanged(PermissionStateChanges stateChanges) {
                    JSONObject resultNotificationJson;
                    JSONObject toJSON = stateChanges.getTo().toJSONObject();
                    JSONObject fromJSON = stateChanges.getFrom().toJSONObject();

                    /* Remap JSON keys */
                    JSONObject resultRemappedJson = new JSONObject();
                    try {
                        boolean notificationsEnabled = toJSON.getBoolean("areNotificationsEnabled");
                        // The boolean is replaced with a number: enabled becomes 2 and disabled
                        // becomes 1.
                        toJSON.put("status", notificationsEnabled ? 2 : 1);
                        toJSON.remove("areNotificationsEnabled");
                        notificationsEnabled = fromJSON.getBoolean("areNotificationsEnabled");
                        fromJSON.put("status", notificationsEnabled ? 2 : 1);
                        fromJSON.remove("areNotificationsEnabled");

                        resultRemappedJson.put("from", fromJSON);
                        resultRemappedJson.put("to", toJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    resultNotificationJson = resultRemappedJson;
                    // The context is looked up at event time, not captured, so it follows the
                    // latest setNotificationContext call.
                    sendResult(ObserverBridge.getNotificationContext(), resultNotificationJson);
                }
            };
            ObserverRegistry.addPermissionObserver(notificationListener);
        }

        return true;
    }

    public static boolean setRelationshipContext(CallbackContext context) {
        relationshipContext = context;

        if (subscriptionListener == null) {
            subscriptionListener = new SubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(SubscriptionStateChanges stateChanges) {
                    // Subscription changes are forwarded as returned, with no key renaming.
                    JSONObject changes = stateChanges.toJSONObject();
                    sendResult(ObserverBridge.getRelationshipContext(), changes);
                }
            };
            ObserverRegistry.addSubscriptionObserver(subscriptionListener);
        }

        return true;
    }

    public static boolean setEmailContext(CallbackContext context) {
        /* Save the context for later use */
        emailContext = context;

        if (emailListener == null) {
            emailListener = new EmailSubscriptionObserver() {
                @Override
                public void onOSEmailSubscriptionChanged(EmailSubscriptionStateChanges stateChanges) {
                    JSONObject resultJson;
                    JSONObject toJSON = stateChanges.getTo().toJSONObject();
                    JSONObject fromJSON = stateChanges.getFrom().toJSONObject();
                    // isSubscribed is renamed to isEmailSubscribed in both the old and new states.
                    resultJson = buildMergedJson(fromJSON, toJSON, "isSubscribed", "isEmailSubscribed");
                    sendResult(ObserverBridge.getEmailContext(), resultJson);
                }
            };

            ObserverRegistry.addEmailSubscriptionObserver(emailListener);
        }

        return true;
    }

    public static boolean setBlockContext(CallbackContext context) {
        // As with the other setters, the observer is registered at most once, here with an empty
        // body.
        blockContext = context;

        if (relationshipListener == null) {
            relationshipListener = new StateObserver() {

            };

            ObserverRegistry.addStateObserver(relationshipListener);
        }

        return true;
    }
}
