package o;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push service's runtime permission prompt. A callback is registered under a
 * key; a prompt answers it at once when the permission is held, else asks the current activity
 * and waits for answer, which the host calls with the activity's permission result. Without a
 * current activity the prompt is denied without fallback.
 */
public class setLayoutInflater
{

    private static final int REQUEST_CODE = 2;

    private static final Map<String, onNavigationEvent> callbacks = new HashMap<String, onNavigationEvent>();
    private static String pendingKey;
    private static boolean pendingFallback;

    public static void extraCallback(String s, onNavigationEvent callback)
    {
        callbacks.put(s, callback);
    }

    /**
     * The requesting class is not needed here: the answer goes to the callback under the key.
     */
    public static void ICustomTabsCallback(boolean fallback, String key, String permission, Class class1)
    {
        onNavigationEvent callback = callbacks.get(key);
        if (ContextCompat.checkSelfPermission(setContentInsetsRelative.extraCallback_3, permission) == PackageManager.PERMISSION_GRANTED)
        {
            callback.onMessageChannelReady();
            return;
        }
        Activity activity = setContentInsetsRelative.requestPostMessageChannelWithExtras();
        if (activity == null)
        {
            callback.ICustomTabsCallback(false);
            return;
        }
        pendingKey = key;
        pendingFallback = fallback;
        ActivityCompat.requestPermissions(activity, new String[] { permission }, REQUEST_CODE);
    }

    /**
     * The answer to the pending prompt, as the activity's permission result gives it.
     */
    public static void answer(boolean granted)
    {
        if (pendingKey == null)
        {
            return;
        }
        onNavigationEvent callback = callbacks.get(pendingKey);
        pendingKey = null;
        if (granted)
        {
            callback.onMessageChannelReady();
        } else
        {
            callback.ICustomTabsCallback(pendingFallback);
        }
    }

    public static interface onNavigationEvent
    {

        /** The permission is granted. */
        public abstract void onMessageChannelReady();

        /** The permission is denied; true asks the callback for its fallback. */
        public abstract void ICustomTabsCallback(boolean flag);
    }
}
