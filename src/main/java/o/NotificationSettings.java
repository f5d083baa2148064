/*
 * Builds an intent for the system's app notification settings screen, naming this context's
 * package, and starts it; callers use the one shared INSTANCE.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the app's notification settings.
 */
public class NotificationSettings
{

    public static final NotificationSettings INSTANCE = new NotificationSettings();

    public void open(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
