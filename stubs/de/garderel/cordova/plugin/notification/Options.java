// Stand-in for the local-notification Cordova plugin (not served by Maven Central): only what the
// parking code (databucket Sosta) calls, written from those calls. Notifications are kept in the
// shared preferences and scheduled and cancelled through AlarmManager and NotificationManager.
package de.garderel.cordova.plugin.notification;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The options of one local notification, kept as its JSON dict: id, ongoing, at (epoch seconds),
 * text and data (a JSON text of extras).
 */
public class Options {

    private final Context context;

    private JSONObject options = new JSONObject();

    public Options(Context context) {
        this.context = context;
    }

    /**
     * Takes a copy of the dict, so later setters leave the given one as it was.
     */
    public Options parse(JSONObject options) {
        try {
            this.options = new JSONObject(options.toString());
        } catch (JSONException e) {
            this.options = new JSONObject();
        }
        return this;
    }

    public JSONObject getDict() {
        return options;
    }

    public int getId() {
        return options.optInt("id", 0);
    }

    public boolean isOngoing() {
        return options.optBoolean("ongoing", false);
    }

    public long getAt() {
        return options.optLong("at", 0);
    }

    public String getText() {
        return options.optString("text", "");
    }

    public void setAt(long at) {
        put("at", at);
    }

    public void setText(String text) {
        put("text", text);
    }

    public void setExtra(JSONObject extra) {
        put("data", extra.toString());
    }

    private void put(String key, Object value) {
        try {
            options.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
