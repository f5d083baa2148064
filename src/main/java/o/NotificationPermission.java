/*
 * Asks for notification permission and reports the outcome to callbacks queued by callers. A
 * request completes at once when notifications are already enabled. On newer platforms it goes
 * through PermissionPrompt, which answers through onGranted or onDenied; otherwise it may show a
 * dialog that leads to system settings. Callbacks collect in a static set that each result drains,
 * and a pending flag marks a trip to settings so that resolvePendingRequest can recheck when the
 * user returns.
 */
package o;

import android.app.Activity;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class NotificationPermission implements PermissionPrompt.Callback {
    public static final NotificationPermission INSTANCE = new NotificationPermission();

    /**
     * Every result reaches all callbacks queued so far, and then the set is cleared. Because it is
     * a set, an equal callback added twice is called once.
     */
    private static final Set<AppState.PermissionCallback> pendingCallbacks =
            new HashSet<AppState.PermissionCallback>();
    /**
     * This is set when the user is sent to settings and cleared by resolvePendingRequest.
     */
    private static boolean pendingRequest;

    static {
        // This runs when the class loads, so the prompt can route NOTIFICATION results to this
        // instance.
        PermissionPrompt.register("NOTIFICATION", INSTANCE);
    }

    // The runtime POST_NOTIFICATIONS request only applies above API 32
    private static final boolean postPermissionRequired =
        Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2
            && SystemInfo.getTargetSdkVersion(AppState.appContext) > Build.VERSION_CODES.S_V2;

    private NotificationPermission() {}

    public static final void dispatchResult(NotificationPermission resource, boolean granted) {
        resource.notifyCallbacks(granted);
    }

    public static final void setPendingRequest(NotificationPermission resource, boolean flag) {
        pendingRequest = flag;
    }

    /**
     * A null callback is not queued, but the result still goes to any callbacks already waiting.
     */
    public final void requestPermission(boolean showRationale, AppState.PermissionCallback callback) {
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
            PermissionPrompt.request(showRationale, "NOTIFICATION", "android.permission.POST_NOTIFICATIONS", getClass());
        }
    }

    @Override
    public void onGranted() {
        AppState.refreshNotificationPermission();
        notifyCallbacks(true);
    }

    @Override
    public void onDenied(boolean result) {
        // When result is true a settings dialog is tried; callbacks get false at once only if no
        // dialog could be shown.
        if (result ? !showPermissionDialog() : true) {
            notifyCallbacks(false);
        }
    }

    private final boolean showPermissionDialog() {
        final Activity activity = AppState.getCurrentActivity();
        if (activity != null) {
            SettingsDialog.INSTANCE.show(
                    activity,
                    activity.getString(PushResources.string.notification_permission_name_for_title),
                    activity.getString(PushResources.string.notification_permission_settings_message),
                new SettingsDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        NotificationSettings.INSTANCE.open(activity);
                        pendingRequest = true;
                    }

                    @Override
                    public void onCancel() {
                        NotificationPermission.dispatchResult(INSTANCE, false);
                    }
                }
            );
            // Returning true defers the result to the dialog's cancel button or to
            // resolvePendingRequest after settings.
            return true;
        }
        return false;
    }

    private final void notifyCallbacks(boolean granted) {
        Iterator iterator = pendingCallbacks.iterator();
        while (iterator.hasNext()) {
            ((AppState.PermissionCallback) iterator.next()).onResult(granted);
        }
        pendingCallbacks.clear();
    }

    public final void resolvePendingRequest() {
        // This does nothing unless a settings trip is outstanding, so repeated calls report at
        // most once.
        if (!pendingRequest) {
            return;
        }
        pendingRequest = false;
        // The result comes from the current system state, not from the earlier denial.
        notifyCallbacks(areNotificationsEnabled());
    }

    private final boolean areNotificationsEnabled() {
        return SystemInfo.areNotificationsEnabled(AppState.appContext);
    }
}
