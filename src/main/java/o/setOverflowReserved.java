package o;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog that offers the settings: OK answers extraCallbackWithResult, Cancel onNavigationEvent.
 */
public class setOverflowReserved
{

    public static final setOverflowReserved extraCallback = new setOverflowReserved();

    public void extraCallback(Activity activity, String title, String message, final onNavigationEvent callback)
    {
        new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    callback.extraCallbackWithResult();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which)
                {
                    callback.onNavigationEvent();
                }
            })
            .setCancelable(false)
            .show();
    }

    public static interface onNavigationEvent
    {

        public abstract void extraCallbackWithResult();

        public abstract void onNavigationEvent();
    }
}
