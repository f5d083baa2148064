/*
 * No-op ViewAnimationListener for callers that need a listener but ignore start, end and cancel
 * events.
 */
package app;

import android.view.View;

public class EmptyViewCallback implements ViewAnimationListener {
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
