package app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push-service SDK that PluginBridge hands its calls to. It keeps what is set
 * and answers from it: getValue reads the applied options, connect reports the kept state.
 */
public class PluginHost {
    private static final Map<String, Object> options = new HashMap<>();
    private static final List<String> stringList = new ArrayList<>();
    private static boolean state;

    public static synchronized void applyOptions(Map<String, Object> values) {
        options.putAll(values);
    }

    public static synchronized void applyStringList(List<String> items) {
        stringList.clear();
        stringList.addAll(items);
    }

    public static synchronized Object getValue(String name) {
        return options.get(name);
    }

    public static synchronized void setState(boolean newState) {
        state = newState;
    }

    public static synchronized JSONObject connect() {
        try {
            return new JSONObject()
                    .put("connected", true)
                    .put("state", state)
                    .put("options", new JSONObject(options))
                    .put("items", new JSONArray(stringList));
        } catch (JSONException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
