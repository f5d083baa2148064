package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push service's call that CallbackHelper issues: keeps the value and the
 * optional second value a call sets, answers with them, and clears them on a call without values.
 */
public class Bridge {
    private static String value;
    private static String extra;

    /**
     * An empty or null value fails; the values stored before stay.
     */
    public static void call(String value, String extra, Listener listener) {
        if (value == null || value.isEmpty()) {
            listener.onError(new Failure("A value is required"));
            return;
        }
        Bridge.value = value;
        Bridge.extra = extra;
        listener.onSuccess(state());
    }

    public static void call(Listener listener) {
        value = null;
        extra = null;
        listener.onSuccess(state());
    }

    private static JSONObject state() {
        try {
            return new JSONObject().put("value", value).put("extra", extra);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface Listener {
        void onSuccess(JSONObject result);

        void onError(Failure failure);
    }

    public static class Failure {
        private final String message;

        public Failure(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
