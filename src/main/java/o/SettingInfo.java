package o;

import org.json.JSONObject;

import java.util.Map;

/**
 * The settings PluginBridge keeps, as one JSON object.
 */
public class SettingInfo {
    private final Map<String, Object> values;

    public SettingInfo(Map<String, Object> values) {
        this.values = values;
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }
}
