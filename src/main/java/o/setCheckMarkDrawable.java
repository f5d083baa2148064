package o;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the app's notification settings.
 */
public class setCheckMarkDrawable
{

    public static final setCheckMarkDrawable onNavigationEvent = new setCheckMarkDrawable();

    public void onNavigationEvent(Context context)
    {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }
}
