package o;

import android.graphics.drawable.Drawable;

/**
 * State of a ClippedDrawable: the first and second layers, the drawable of the single mode, and
 * the switches between them.
 */
public class onConnected
{

    public Drawable ICustomTabsCallback;
    public Drawable extraCallback;
    public Drawable extraCallbackWithResult;
    public boolean onMessageChannelReady;
    public boolean onNavigationEvent;

    public onConnected()
    {
    }
}
