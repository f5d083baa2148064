package o;

import android.graphics.drawable.Drawable;

/**
 * State of a ClippedDrawable: the first and second layers, the drawable of the single mode, and
 * the switches between them.
 */
public class ClippedDrawableState
{

    public Drawable firstLayer;
    public Drawable secondLayer;
    public Drawable singleLayer;
    public boolean singleMode;
    public boolean secondLayerShown;

    public ClippedDrawableState()
    {
    }
}
