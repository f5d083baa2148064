/*
 * Draws layers held in a shared state object: in single mode only one layer, otherwise a base
 * layer with an optional overlay. Drawing and outline both read that state on every call, and
 * alpha and color filter are ignored.
 */
package o;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

class ClippedDrawable extends Drawable
{

    public void draw(Canvas canvas)
    {
        // In this mode only singleLayer is drawn. The other layers are skipped.
        if (state.singleMode)
        {
            if (state.singleLayer != null)
            {
                state.singleLayer.draw(canvas);
                return;
            }
        } else
        {
            if (state.firstLayer != null)
            {
                state.firstLayer.draw(canvas);
            }
            // The second layer is drawn over the first only when secondLayerShown is set.
            if (state.secondLayer != null && state.secondLayerShown)
            {
                state.secondLayer.draw(canvas);
                return;
            }
        }
    }

    /**
     * The outline comes only from the layer drawn as the base. The overlay never shapes it, and
     * when the chosen layer is null the outline is left as it was passed in.
     */
    public void getOutline(Outline outline)
    {
        if (state.singleMode)
        {
            if (state.singleLayer != null)
            {
                state.singleLayer.getOutline(outline);
                return;
            }
        } else
        if (state.firstLayer != null)
        {
            state.firstLayer.getOutline(outline);
            return;
        }
    }

    public int getOpacity()
    {
        // setAlpha and setColorFilter below are no-ops.
        return PixelFormat.UNKNOWN;
    }

    public void setAlpha(int alpha)
    {
    }

    public void setColorFilter(ColorFilter colorFilter)
    {
    }

    /**
     * This holds the reference passed to the constructor, so any change made to that state object
     * shows on the next draw or outline call.
     */
    final ClippedDrawableState state;

    public ClippedDrawable(ClippedDrawableState clippedDrawableState)
    {
        state = clippedDrawableState;
    }
}
