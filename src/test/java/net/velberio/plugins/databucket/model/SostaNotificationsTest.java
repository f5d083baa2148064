/*
 * Checks, under Robolectric, how Sosta.updateNotifications moves the local notifications tied to a
 * sale reference and how clearNotificationsForRifVendita removes them. The test schedules four
 * notifications through the notification plugin's Notification and Options classes. It then reads
 * back what the plugin Manager holds, keyed by id, to check each "at" time and the data payload.
 * Finally it fires the reminder alarm through the shadow AlarmManager, counts the posted
 * notifications, clears by reference and checks which schedules and alarms are left.
 */
package net.velberio.plugins.databucket.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import de.garderel.cordova.plugin.notification.Manager;
import de.garderel.cordova.plugin.notification.Notification;
import de.garderel.cordova.plugin.notification.Options;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SostaNotificationsTest
{
    /**
     * The Robolectric application context that every scheduling, lookup and system-service call in
     * this test goes through.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Parses the JSON into plugin Options and schedules a notification from them, passing the two
     * trailing constructor arguments as null.
     */
    private void schedule(String json) throws Exception
    {
        new Notification(context, new Options(context).parse(new JSONObject(json)), null, null).schedule();
    }

    private Map<Integer, Options> scheduled()
    {
        Map<Integer, Options> byId = new HashMap<>();
        // Later entries with the same id overwrite earlier ones in the map, so each id appears
        // once with the options last read for it.
        for (Notification n : Manager.getInstance(context).getAll()) byId.put(n.getId(), n.getOptions());
        return byId;
    }

    @Test
    public void notificationsFollowTheSostaAndAreCleared() throws Exception
    {
        schedule("{\"id\":1,\"ongoing\":true,\"at\":1000}"); // another app's ongoing notification: no data
        // Id 42 carries only a text, id 7 names rifVendita "42" inside its data string, and id 43
        // has neither text nor data; all four start at the same "at" value of 1000.
        schedule("{\"id\":42,\"at\":1000,\"text\":\"In scadenza\"}");
        schedule("{\"id\":7,\"ongoing\":true,\"at\":1000,\"data\":\"{\\\"rifVendita\\\":\\\"42\\\"}\"}");
        schedule("{\"id\":43,\"at\":1000}");
        Sosta sosta = new Sosta();
        sosta.rifVendita = "42";
        sosta.dataInizio = new DateTime(2030, 1, 1, 10, 0);
        sosta.dataFine = new DateTime(2030, 1, 1, 11, 0);

        // After the update all four schedules remain: 42 and 7 are moved to times taken from the
        // sosta, while 1 and 43 are expected to keep what they had.
        sosta.updateNotifications(context);
        Map<Integer, Options> byId = scheduled();
        assertEquals(4, byId.size());
        // The "at" field is in seconds, so the expected value is the Joda millisecond time divided
        // by 1000; with dataFine at 11:00 the reminder lands at 10:45.
        assertEquals(sosta.dataFine.minusMinutes(15).getMillis() / 1000, byId.get(42).getDict().getLong("at"));
        assertEquals(sosta.dataInizio.getMillis() / 1000, byId.get(7).getDict().getLong("at"));
        JSONObject extra = new JSONObject(byId.get(7).getDict().getString("data"));
        assertEquals("42", extra.getString("rifVendita"));
        // endTime is written as the full ISODateTimeFormat.dateTime() string of dataFine, with
        // milliseconds and zone offset.
        assertEquals(ISODateTimeFormat.dateTime().print(sosta.dataFine), extra.getString("endTime"));
        assertEquals(1000, byId.get(43).getDict().getLong("at"));

        // One alarm is expected per scheduled notification, four in all.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(4, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Alarm trigger times are in milliseconds, so the reminder is found by the unscaled
            // time, 15 minutes before dataFine.
            if (a.getTriggerAtMs() == sosta.dataFine.minusMinutes(15).getMillis()) reminder = a;
        }
        alarms.fireAlarm(reminder);
        // Idling the main looper runs the work queued by the fired alarm before the posted
        // notifications are counted.
        shadowOf(context.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // A rifVendita that is not a number finds nothing and clears nothing.
        Sosta.clearNotificationsForRifVendita(context, "A42");
        assertEquals(4, scheduled().size());

        // Clearing by the numeric reference leaves two schedules, 43 among them, halves the alarms
        // to two and removes the reminder that had been posted.
        Sosta.clearNotificationsForRifVendita(context, 42);
        assertEquals(2, scheduled().size());
        assertTrue(scheduled().containsKey(43));
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).size());
    }
}
