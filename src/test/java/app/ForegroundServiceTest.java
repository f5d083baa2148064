/*
 * Robolectric test of ForegroundService. It feeds start, notify, unknown, cancel and stop commands
 * through onStartCommand and checks that each one takes effect only after the main looper idles.
 * It also checks that a start arriving after a stop gets a new ForegroundProcessor.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest
{
    private final Context context = RuntimeEnvironment.getApplication();

    private Notification notification(String title)
    {
        return new Notification.Builder(context, "fg").setContentTitle(title).setSmallIcon(android.R.drawable.stat_notify_sync).build();
    }

    private static void command(ServiceController<ForegroundService> controller, String action, int id, Notification notification)
    {
        // Each command carries its notification id and its notification as extras, and the id also
        // serves as the start id.
        Intent intent = new Intent(action).putExtra(ForegroundProcessor.KEY_NOTIFICATION_ID, id)
                .putExtra(ForegroundProcessor.KEY_NOTIFICATION, notification);
        // Called directly, as the system does, so the main looper runs only when the test idles it.
        controller.get().onStartCommand(intent, 0, id);
    }

    @Test
    public void commandsRunOnTheMainLooperAndAStopReinitializes()
    {
        ServiceController<ForegroundService> controller = Robolectric.buildService(ForegroundService.class).create();
        ShadowService service = shadowOf(controller.get());
        ShadowNotificationManager manager = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification first = notification("first"), second = notification("second");

        command(controller, ForegroundProcessor.ACTION_START_FOREGROUND, 1, first);
        // Nothing is in the foreground yet, because the start command is queued on the main looper
        // and has not run.
        assertNull(service.getLastForegroundNotification());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, service.getLastForegroundNotification());

        command(controller, ForegroundProcessor.ACTION_NOTIFY, 2, second);
        // An unknown action posts nothing, so id 3 stays empty even after idling.
        command(controller, "ACTION_UNKNOWN", 3, second);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, manager.getNotification(2));
        assertNull(manager.getNotification(3));

        // Cancel needs no notification; after idling, id 2 is gone from the manager.
        command(controller, ForegroundProcessor.ACTION_CANCEL, 2, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.getNotification(2));

        ForegroundProcessor before = controller.get().processor;
        // Stop is checked without idling, because stopSelf and stopForeground happen inside
        // onStartCommand itself.
        command(controller, ForegroundProcessor.ACTION_STOP, 4, null);
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());
        // The start that follows the stop replaces the processor before any idle; its queued
        // foreground call then shows the notification under the new id 5.
        command(controller, ForegroundProcessor.ACTION_START_FOREGROUND, 5, second);
        assertNotSame(before, controller.get().processor);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, service.getLastForegroundNotification());
        assertEquals(5, service.getLastForegroundNotificationId());
    }
}
