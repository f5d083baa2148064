/*
 * Shows an alert with a title, a message and OK and Cancel buttons, and reports the pressed button
 * to a Callback: OK calls onConfirm, Cancel calls onCancel. Callers use the one shared INSTANCE.
 */
package o;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog that offers the settings: OK answers onConfirm, Cancel onCancel.
 */
public class SettingsDialog
{

    public static final SettingsDialog INSTANCE = new SettingsDialog();

    public void show(Activity activity, String title, String message, final Callback callback)
    {
        // The dialog is not cancelable, so back and outside touches do not close it; the user
        // leaves it only through one of the two buttons.
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    callback.onConfirm();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    callback.onCancel();
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Each method is called from the button's click handler, so it runs on the thread that
     * delivers the dialog's clicks.
     */
    public static interface Callback
    {

        public abstract void onConfirm();

        public abstract void onCancel();
    }
}
