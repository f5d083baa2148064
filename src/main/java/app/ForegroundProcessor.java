/*
 * Routes each ForegroundService start intent to its Callback by the intent's action, reading the
 * notification id, service type and notification from the extras. Commands do nothing until
 * setCallback is called.
 */
package app;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the commands a ForegroundService is started with into calls on its Callback. After
 * shutdown() the callback is dropped and later commands do nothing.
 */
public class ForegroundProcessor {
    private static final String TAG = AppLogger.tag("FgProcessor");

    public static final String ACTION_START_FOREGROUND = "ACTION_START_FOREGROUND";
    public static final String ACTION_NOTIFY = "ACTION_NOTIFY";
    public static final String ACTION_CANCEL = "ACTION_CANCEL";
    public static final String ACTION_STOP = "ACTION_STOP";

    public static final String KEY_NOTIFICATION_ID = "KEY_NOTIFICATION_ID";
    public static final String KEY_FOREGROUND_SERVICE_TYPE = "KEY_FOREGROUND_SERVICE_TYPE";
    public static final String KEY_NOTIFICATION = "KEY_NOTIFICATION";

    private final Context context;
    private Callback callback;

    public ForegroundProcessor(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void handleCommand(Intent intent) {
        // Copy the field to a local so the null check and the calls below use one reference, even
        // if shutdown() clears the field in the meantime.
        Callback callback = this.callback;
        if (callback == null) {
            return;
        }
        String action = intent.getAction();
        // A missing id extra reads as 0, and so does a missing service type below.
        int id = intent.getIntExtra(KEY_NOTIFICATION_ID, 0);
        // Null when the intent carries no notification; it is passed to the callback as it is.
        Notification notification = intent.getParcelableExtra(KEY_NOTIFICATION);
        if (ACTION_START_FOREGROUND.equals(action)) {
            callback.showForeground(id, intent.getIntExtra(KEY_FOREGROUND_SERVICE_TYPE, 0), notification);
        } else if (ACTION_NOTIFY.equals(action)) {
            callback.postNotification(id, notification);
        } else if (ACTION_CANCEL.equals(action)) {
            callback.cancelNotification(id);
        } else if (ACTION_STOP.equals(action)) {
            callback.stop();
        } else {
            // Unknown and null actions are only logged; nothing is thrown and the callback is not
            // called.
            AppLogger.get().debug(TAG, "Ignoring unknown command " + action);
        }
    }

    public void shutdown() {
        callback = null;
    }

    public interface Callback {
        void showForeground(int id, int typeExtra, Notification notification);

        void postNotification(int id, Notification notification);

        void cancelNotification(int id);

        void stop();
    }
}
