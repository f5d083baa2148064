package o;

import android.content.Context;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

public class SystemInfo
{

    /** The app's target SDK version. */
    public static int getTargetSdkVersion(Context context)
    {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Whether the app's notifications are enabled. */
    public static boolean areNotificationsEnabled(Context context)
    {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Whether the caller runs on the main thread, where work must not block. */
    public static boolean isMainThread()
    {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
