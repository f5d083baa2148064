package app;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * androidx.core's animation listener (start, end and cancel of a View's animation).
 */
public interface ViewAnimationListener extends ViewPropertyAnimatorListener {
}
