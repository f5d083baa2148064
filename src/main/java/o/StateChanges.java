/*
 * Pairs an earlier and a later ObservedState and serializes them as {"from": {...}, "to": {...}},
 * each side being that state's one-entry object. The permission and subscription subclasses add
 * nothing of their own.
 */
package o;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A change from one observed state to another.
 */
public class StateChanges {
    private final ObservedState from;
    private final ObservedState to;

    public StateChanges(ObservedState from, ObservedState to) {
        this.from = from;
        this.to = to;
    }

    public ObservedState getFrom() {
        return from;
    }

    public ObservedState getTo() {
        return to;
    }

    public JSONObject toJSONObject() {
        try {
            // Both states must be non-null, or calling toJSONObject on them throws
            // NullPointerException.
            return new JSONObject().put("from", from.toJSONObject()).put("to", to.toJSONObject());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
