// Stand-in for the local-notification Cordova plugin (not served by Maven Central): only what the
// parking code (databucket Sosta) calls, written from those calls. Notifications are kept in the
// shared preferences and scheduled and cancelled through AlarmManager and NotificationManager.
package de.garderel.cordova.plugin.notification;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds the scheduled local notifications of the app.
 */
public class Manager {

    private final Context context;

    private Manager(Context context) {
        this.context = context;
    }

    public static Manager getInstance(Context context) {
        return new Manager(context);
    }

    /**
     * Every notification scheduled and not yet cancelled.
     */
    public List<Notification> getAll() {
        List<Notification> notifications = new ArrayList<Notification>();
        for (Object dict : context.getSharedPreferences(Notification.PREF_KEY, Context.MODE_PRIVATE).getAll().values()) {
            try {
                Options options = new Options(context).parse(new JSONObject((String) dict));
                notifications.add(new Notification(context, options, null, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return notifications;
    }
}
