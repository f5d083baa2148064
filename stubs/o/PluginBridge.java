package o;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the push service that PluginActions calls: each setter keeps its value under its
 * own name, and the requests and getters answer from what is kept. getTokenFlag answers the flag,
 * isSubscribed the boolean value.
 */
public class PluginBridge {
    private static final Map<String, Object> values = new LinkedHashMap<>();

    private static Map<String, Object> values() {
        return new LinkedHashMap<>(values);
    }

    /**
     * Null until something is set.
     */
    public static SettingInfo getCurrentSetting() {
        return values.isEmpty() ? null : new SettingInfo(values());
    }

    public static void setFlag(boolean flag) {
        values.put("flag", flag);
    }

    public static void setOffset(int x, int y) {
        values.put("offset", x + "," + y);
    }

    /**
     * Keeps the string and answers with all that is kept, as JSON text; an empty string fails.
     */
    public static void requestString(String value, StringCallback callback) {
        if (value.isEmpty()) {
            callback.onError(new ErrorInfo("An empty string"));
            return;
        }
        values.put("string", value);
        callback.onSuccess(getCurrentSetting().toJson().toString());
    }

    public static void requestDefault(ResultCallback callback) {
        callback.onResult(new SettingInfo(values()).toJson());
    }

    public static void setJsonObject(JSONObject object) {
        values.put("jsonObject", object);
    }

    public static void setStringList(Collection<String> list) {
        values.put("stringList", new ArrayList<>(list));
    }

    /**
     * Keeps each key of the object and answers with all that is kept; an empty object fails.
     */
    public static void requestJsonObject(JSONObject object, JsonCallback callback) throws JSONException {
        if (object.length() == 0) {
            callback.onError(new JSONObject().put("error", "An empty object"));
            return;
        }
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, object.get(key));
        }
        callback.onSuccess(getCurrentSetting().toJson());
    }

    public static String getDescriptor() {
        return new SettingInfo(values()).toJson().toString();
    }

    public static void setInt(int value) {
        values.put("int", value);
    }

    public static void setStringValue(String value) {
        values.put("stringValue", value);
    }

    public static void setBooleanCallback(boolean value, BooleanCallback callback) {
        values.put("booleanCallback", value);
        callback.onResult(value);
    }

    public static void setBooleanValue(boolean value) {
        values.put("booleanValue", value);
    }

    public static boolean getTokenFlag() {
        return Boolean.TRUE.equals(values.get("flag"));
    }

    public static boolean isSubscribed() {
        return Boolean.TRUE.equals(values.get("booleanValue"));
    }

    public static void setAsBinder(boolean value) {
        values.put("asBinder", value);
    }

    public static void setAsInterface(boolean value) {
        values.put("asInterface", value);
    }

    /**
     * Keeps both strings; an empty first string fails with availability 0.
     */
    public static void requestWithArgs(String value, String extra, AvailabilityCallback callback) {
        if (value.isEmpty()) {
            callback.onFailure(new Availability(0));
            return;
        }
        values.put("args", extra == null ? value : value + "," + extra);
        callback.onSuccess(getCurrentSetting().toJson());
    }

    /**
     * Available after checkConnection; otherwise fails with availability 0.
     */
    public static void requestAvailability(AvailabilityCallback callback) {
        if (!Boolean.TRUE.equals(values.get("connected"))) {
            callback.onFailure(new Availability(0));
            return;
        }
        callback.onSuccess(getCurrentSetting().toJson());
    }

    public static void checkConnection() {
        values.put("connected", true);
    }

    public static void setBooleanOption(boolean value) {
        values.put("booleanOption", value);
    }

    public interface StringCallback {
        void onSuccess(String result);

        void onError(ErrorInfo error);
    }

    public interface ResultCallback {
        void onResult(JSONObject result);
    }

    public interface JsonCallback {
        void onSuccess(JSONObject result);

        void onError(JSONObject error);
    }

    public interface BooleanCallback {
        void onResult(boolean result);
    }

    public interface AvailabilityCallback {
        void onSuccess(JSONObject result);

        void onFailure(Availability availability);
    }

    public static class ErrorInfo {
        private final String message;

        public ErrorInfo(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Availability {
        private final int value;

        public Availability(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
