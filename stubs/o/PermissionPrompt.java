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
public class PermissionPrompt
{

    private static final int REQUEST_CODE = 2;

    private static final Map<String, Callback> callbacks = new HashMap<String, Callback>();
    private static String pendingKey;
    private static boolean pendingFallback;

    public static void register(String key, Callback callback)
    {
        callbacks.put(key, callback);
    }

    /**
     * The requesting class is not needed here: the answer goes to the callback under the key.
     */
    public static void request(boolean fallback, String key, String permission, Class requester)
    {
        Callback callback = callbacks.get(key);
        if (ContextCompat.checkSelfPermission(AppState.appContext, permission) == PackageManager.PERMISSION_GRANTED)
        {
            callback.onGranted();
            return;
        }
        Activity activity = AppState.getCurrentActivity();
        if (activity == null)
        {
            callback.onDenied(false);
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
        Callback callback = callbacks.get(pendingKey);
        pendingKey = null;
        if (granted)
        {
            callback.onGranted();
        } else
        {
            callback.onDenied(pendingFallback);
        }
    }

    public static interface Callback
    {

        /** The permission is granted. */
        public abstract void onGranted();

        /** The permission is denied; true asks the callback for its fallback. */
        public abstract void onDenied(boolean fallback);
    }
}
