package o;

import android.app.Activity;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Process-wide singleton that keeps callbacks waiting for a notification-permission outcome and
 * answers them as a batch.
 */
public final class NotificationPermission implements setLayoutInflater.onNavigationEvent {
    public static final NotificationPermission INSTANCE = new NotificationPermission();

    private static final Set<setContentInsetsRelative.Stub_2> pendingCallbacks =
            new HashSet<setContentInsetsRelative.Stub_2>();
    private static boolean pendingRequest;

    static {
        // Registers under the "NOTIFICATION" key. INSTANCE and the callback set are initialized
        // before this block runs.
        setLayoutInflater.extraCallback("NOTIFICATION", INSTANCE);
    }

    // The runtime POST_NOTIFICATIONS request only applies above API 32
    private static final boolean postPermissionRequired =
        Build.VERSION.SDK_INT > 32
            && setNavigationContentDescription.onMessageChannelReady(setContentInsetsRelative.extraCallback_3) > 32;

    private NotificationPermission() {}

    public static final void dispatchResult(NotificationPermission resource, boolean granted) {
        resource.notifyCallbacks(granted);
    }

    public static final void setPendingRequest(NotificationPermission resource, boolean flag) {
        pendingRequest = flag;
    }

    /**
     * A null callback is allowed and only triggers the flow. The set ignores a callback that is
     * already pending.
     */
    public final void requestPermission(boolean showRationale, setContentInsetsRelative.Stub_2 callback) {
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        if (areNotificationsEnabled()) {
            notifyCallbacks(true);
        } else if (!postPermissionRequired) {
            if (showRationale) {
                if (!showPermissionDialog()) {
                    notifyCallbacks(false);
                }
            } else {
                notifyCallbacks(false);
            }
        } else {
            setLayoutInflater.ICustomTabsCallback(showRationale, "NOTIFICATION", "android.permission.POST_NOTIFICATIONS", getClass());
        }
    }

    @Override
    public void onMessageChannelReady() {
        setContentInsetsRelative.search();
        notifyCallbacks(true);
    }

    @Override
    public void ICustomTabsCallback(boolean result) {
        // A true result still reports false when no activity is available to show the dialog.
        if (result ? !showPermissionDialog() : true) {
            notifyCallbacks(false);
        }
    }

    /**
     * Returns false, and shows nothing, when there is no current activity.
     */
    private final boolean showPermissionDialog() {
        final Activity activity = setContentInsetsRelative.requestPostMessageChannelWithExtras();
        if (activity != null) {
            setOverflowReserved.extraCallback.extraCallback(
                    activity,
                    activity.getString(setUseCompatPadding.onMessageChannelReady.notification_permission_name_for_title),
                    activity.getString(setUseCompatPadding.onMessageChannelReady.notification_permission_settings_message),
                new setOverflowReserved.onNavigationEvent() {
                    @Override
                    public void extraCallbackWithResult() {
                        setCheckMarkDrawable.onNavigationEvent.onNavigationEvent(activity);
                        // Marks a check as owed so resolvePendingRequest re-reads the real state
                        // on return.
                        pendingRequest = true;
                    }

                    @Override
                    public void onNavigationEvent() {
                        NotificationPermission.dispatchResult(INSTANCE, false);
                    }
                }
            );
            return true;
        }
        return false;
    }

    /**
     * Every pending callback fires at most once per batch because the set is cleared after
     * notifying.
     */
    private final void notifyCallbacks(boolean granted) {
        Iterator iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            ((setContentInsetsRelative.Stub_2) iterator.next()).extraCallback(granted);
        }
        pendingCallbacks.clear();
    }

    public final void resolvePendingRequest() {
        if (!pendingRequest) {
            return;
        }
        // The flag is reset before notifying, so repeated calls report only once.
        pendingRequest = false;
        notifyCallbacks(areNotificationsEnabled());
    }

    private final boolean areNotificationsEnabled() {
        return setNavigationContentDescription.extraCallback(setContentInsetsRelative.extraCallback_3);
    }
}
