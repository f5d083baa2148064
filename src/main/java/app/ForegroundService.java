/*
 * Runs as an Android service that hosts a ForegroundProcessor, passes each start intent to it, and
 * serves as its callback for foreground and notification calls. stop() leaves the service marked
 * as restarting. The next start command then shuts the old processor down and builds a new one
 * before handling the intent.
 */
package app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ForegroundService extends BaseService implements ForegroundProcessor.Callback {
    private static final String TAG = AppLogger.tag("SystemFgService");
    /**
     * Set in onCreate and cleared in stop, but not in onDestroy.
     */
    private static ForegroundService instance = null;
    ForegroundProcessor processor;
    NotificationManager notificationManager;
    private Handler handler;
    private boolean restarting;

    public void onCreate() {
        super.onCreate();
        instance = this;
        initialize();
    }

    public int onStartCommand(Intent startIntent, int flags, int startId) {
        super.onStartCommand(startIntent, flags, startId);
        // Only reached after stop(), so the processor is rebuilt before the new command is
        // handled.
        if (restarting) {
            AppLogger.get().info(TAG, "Re-initializing SystemForegroundService after a request to shut-down.");
            processor.shutdown();
            initialize();
            restarting = false;
        }
        // START_REDELIVER_INTENT has the system resend the last intent after a process restart,
        // and a null intent is simply ignored.
        if (startIntent != null) {
            processor.handleCommand(startIntent);
        }
        return Service.START_REDELIVER_INTENT;
    }

    public void onDestroy() {
        super.onDestroy();
        processor.shutdown();
    }

    private void initialize() {
        // Every notification call is posted here, so it runs on the main thread whatever thread
        // calls it.
        handler = new Handler(Looper.getMainLooper());
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        processor = new ForegroundProcessor(getApplicationContext());
        processor.setCallback(this);
    }

    public void stop() {
        restarting = true;
        AppLogger.get().debug(TAG, "All commands completed.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        instance = null;
        stopSelf();
    }

    /**
     * The service type is used only from Android Q on, because the call that accepts it does not
     * exist before that.
     */
    public void showForeground(final int id, final int typeExtra, final Notification notification) {
        handler.post(new Runnable() {
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ForegroundService.this.startForeground(id, notification, typeExtra);
                } else {
                    ForegroundService.this.startForeground(id, notification);
                }
            }
        });
    }

    /**
     * Posting makes the call asynchronous: it happens after this method returns, in the order
     * posted.
     */
    public void postNotification(final int id, final Notification notification) {
        handler.post(new Runnable() {
            public void run() {
                ForegroundService.this.notificationManager.notify(id, notification);
            }
        });
    }

    public void cancelNotification(final int id) {
        handler.post(new Runnable() {
            public void run() {
                ForegroundService.this.notificationManager.cancel(id);
            }
        });
    }
}
