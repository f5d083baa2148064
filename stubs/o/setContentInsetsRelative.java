package o;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the push service's app state: the application context and the current activity
 * that the host sets, and the refresh of the notification permission state.
 */
public class setContentInsetsRelative
{

    public static Context extraCallback_3;
    private static Activity currentActivity;

    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    public static Activity requestPostMessageChannelWithExtras()
    {
        return currentActivity;
    }

    /**
     * Reads the notification permission state again and hands it to the observers' registry.
     */
    public static void search()
    {
        ObserverRegistry.setNotificationsEnabled(setNavigationContentDescription.extraCallback(extraCallback_3));
    }

    public static interface Stub_2
    {

        public abstract void extraCallback(boolean granted);
    }
}
