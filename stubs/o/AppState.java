package o;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the push service's app state: the application context and the current activity
 * that the host sets, and the refresh of the notification permission state.
 */
public class AppState
{

    public static Context appContext;
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    /**
     * Reads the notification permission state again and hands it to the observers' registry.
     */
    public static void refreshNotificationPermission()
    {
        ObserverRegistry.setNotificationsEnabled(SystemInfo.areNotificationsEnabled(appContext));
    }

    public static interface PermissionCallback
    {

        public abstract void onResult(boolean granted);
    }
}
