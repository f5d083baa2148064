package o;

import android.view.View;

/**
 * Decorates a view's state.
 */
public interface ViewDecorator {
  /**
   * @param decoratedView currently decorated view
   * @param viewState the current view state
   * @return the ViewState to use
   */
  ViewState decorate(View decoratedView, ViewState viewState);
}
