/*
 * Checks that NotificationPermission holds every callback while a system permission request waits
 * and answers each one once. With the fallback flag set, a denied request shows a dialog whose
 * positive button opens the app's notification settings; the waiting callback is answered later
 * when resolvePendingRequest finds notifications enabled. The test first sets AppState's context
 * and current activity and reports notifications disabled, so a request reaches the activity.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {

    @Test
    public void answersEveryWaitingCallbackOnceAndFallsBackToTheSettings() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.setCurrentActivity(activity);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        final List<String> answers = new ArrayList<>();

        // Both requests wait on the same prompt: one answer of true reaches both callbacks, each
        // exactly once.
        NotificationPermission.INSTANCE.requestPermission(false, granted -> answers.add("1 " + granted));
        NotificationPermission.INSTANCE.requestPermission(false, granted -> answers.add("2 " + granted));
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        PermissionPrompt.answer(true);
        assertEquals(2, answers.size());
        assertEquals(true, answers.contains("1 true") && answers.contains("2 true"));

        answers.clear();
        // With true as the first argument, a denial leads to an alert dialog instead of an
        // immediate false answer.
        NotificationPermission.INSTANCE.requestPermission(true, granted -> answers.add("3 " + granted));
        PermissionPrompt.answer(false);
        // Emptying the activity's queue of started intents makes the next one checked the intent
        // from the dialog button.
        shadowOf(activity).clearNextStartedActivities();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted to the main looper before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        // The second resolve and the later request with a null callback add nothing: callback 3
        // was answered true once, after notifications were enabled.
        NotificationPermission.INSTANCE.resolvePendingRequest();
        NotificationPermission.INSTANCE.resolvePendingRequest();
        NotificationPermission.INSTANCE.requestPermission(false, null);
        assertEquals(List.of("3 true"), answers);
    }
}
