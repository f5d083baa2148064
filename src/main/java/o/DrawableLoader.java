package o;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables for a live context: the resources' drawable, styled with the context's theme.
 */
public final class DrawableLoader {

    private static final DrawableLoader INSTANCE = new DrawableLoader();

    public static DrawableLoader getInstance() {
        return INSTANCE;
    }

    public Drawable loadDrawable(Context context, ResourcesWrapper resources, int resId) {
        return resources.getDrawable(resId, context.getTheme());
    }
}
