package o;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

class ClippedDrawable extends Drawable
{

    public void draw(Canvas canvas)
    {
        // In this mode only extraCallbackWithResult is drawn. The other layers are skipped.
        if (state.onMessageChannelReady)
        {
            if (state.extraCallbackWithResult != null)
            {
                state.extraCallbackWithResult.draw(canvas);
                return;
            }
        } else
        {
            if (state.ICustomTabsCallback != null)
            {
                state.ICustomTabsCallback.draw(canvas);
            }
            // The second layer is drawn over the first only when onNavigationEvent is set.
            if (state.extraCallback != null && state.onNavigationEvent)
            {
                state.extraCallback.draw(canvas);
                return;
            }
        }
    }

    /**
     * The outline follows the same mode switch as draw.
     */
    public void getOutline(Outline outline)
    {
        if (state.onMessageChannelReady)
        {
            if (state.extraCallbackWithResult != null)
            {
                state.extraCallbackWithResult.getOutline(outline);
                return;
            }
        } else
        if (state.ICustomTabsCallback != null)
        {
            state.ICustomTabsCallback.getOutline(outline);
            return;
        }
    }

    public int getOpacity()
    {
        // 0 is PixelFormat.UNKNOWN. setAlpha and setColorFilter below are no-ops.
        return 0;
    }

    public void setAlpha(int i)
    {
    }

    public void setColorFilter(ColorFilter colorfilter)
    {
    }

    final onConnected state;

    public ClippedDrawable(onConnected onconnected)
    {
        state = onconnected;
    }
}
