// Stand-in for the local-notification Cordova plugin (not served by Maven Central): only what the
// parking code (databucket Sosta) calls, written from those calls. Notifications are kept in the
// shared preferences and scheduled and cancelled through AlarmManager and NotificationManager.
package de.garderel.cordova.plugin.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * A local notification: scheduled through the alarm service at its "at" time and kept in the
 * shared preferences until cancelled, so that Manager.getAll finds it.
 */
public class Notification {

    static final String PREF_KEY = "LocalNotification";
    static final String EXTRA = "NOTIFICATION_OPTIONS";
    private static final String CHANNEL_ID = "default-channel-id";

    private final Context context;

    private final Options options;

    public final android.app.Notification.Builder builder;

    private final Class<?> receiver;

    /**
     * builder and receiver may be null: a plain builder and TriggerReceiver are used then.
     */
    public Notification(Context context, Options options, android.app.Notification.Builder builder, Class<?> receiver) {
        this.context = context;
        this.options = options;
        this.builder = builder;
        this.receiver = receiver != null ? receiver : TriggerReceiver.class;
    }

    public int getId() {
        return options.getId();
    }

    public Options getOptions() {
        return options;
    }

    /**
     * Stores the options under the id (replacing a notification with the same id) and sets the
     * alarm that shows it.
     */
    public void schedule() {
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit()
                .putString("" + getId(), options.getDict().toString()).apply();
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, options.getAt() * 1000, getPendingIntent());
    }

    public void cancel() {
        getAlarmManager().cancel(getPendingIntent());
        getNotificationManager().cancel(getId());
        context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE).edit().remove("" + getId()).apply();
    }

    void show() {
        android.app.Notification.Builder b = builder;
        if (b == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getNotificationManager().createNotificationChannel(
                        new NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT));
                b = new android.app.Notification.Builder(context, CHANNEL_ID);
            } else {
                b = new android.app.Notification.Builder(context);
            }
            b.setSmallIcon(android.R.drawable.ic_popup_reminder);
        }
        b.setContentText(options.getText()).setOngoing(options.isOngoing());
        getNotificationManager().notify(getId(), b.build());
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(context, receiver).putExtra(EXTRA, options.getDict().toString());
        return PendingIntent.getBroadcast(context, getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
