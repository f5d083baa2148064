// Stand-in for the local-notification Cordova plugin (not served by Maven Central): only what the
// parking code (databucket Sosta) calls, written from those calls. Notifications are kept in the
// shared preferences and scheduled and cancelled through AlarmManager and NotificationManager.
package de.garderel.cordova.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Receives a notification's alarm and shows it.
 */
public class TriggerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Options options = new Options(context).parse(new JSONObject(intent.getStringExtra(Notification.EXTRA)));
            new Notification(context, options, null, null).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
