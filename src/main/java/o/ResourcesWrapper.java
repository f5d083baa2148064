package o;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources over the same assets, metrics and configuration as the wrapped ones; drawables are
 * loaded through the wrapped resources.
 */
public class ResourcesWrapper extends Resources {

    private final Resources resources;

    public ResourcesWrapper(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.resources = resources;
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        return resources.getDrawable(id, theme);
    }

    protected final Drawable getDrawableDirectly(int id) {
        return resources.getDrawable(id, null);
    }
}
