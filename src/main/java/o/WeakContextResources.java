package o;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.lang.ref.WeakReference;

/**
 * A resources wrapper that holds its context through a weak reference
 * to avoid leaking the context.
 */
public class WeakContextResources extends ResourcesWrapper {

  private static boolean enabled = false;

  private final WeakReference<Context> contextRef;

  public static boolean isLegacyEnabled() {
    // Legacy mode needs both the enabled flag and a platform at or below KITKAT_WATCH, so newer
    // platforms never report legacy.
    return isEnabled() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
  }

  public WeakContextResources(Context context, Resources resources) {
    super(resources);
    this.contextRef = new WeakReference<>(context);
  }

  @Override
  public Drawable getDrawable(int resId) {
    // The context may already have been collected; only a live context routes loading through
    // DrawableLoader.
    Context context = contextRef.get();
    if(context != null) {
      return DrawableLoader.getInstance().loadDrawable(context, this, resId);
    }

    // Context is gone, load through the wrapped resources
    return getDrawableDirectly(resId);
  }

  public static boolean isEnabled() {
    return enabled;
  }
}
