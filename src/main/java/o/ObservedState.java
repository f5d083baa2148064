/*
 * Holds one boolean under a key and turns it into a one-entry JSON object, for example
 * {"enabled":true} for key "enabled"; StateChanges nests two of these.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One observed state: a single boolean under its key.
 */
public class ObservedState {
    private final String key;
    private final boolean value;

    public ObservedState(String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
