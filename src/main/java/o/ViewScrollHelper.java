/*
 * Sends nested scroll and fling events from one view up to an ancestor that accepted them, keeping
 * a separate accepting parent for the touch and non-touch scroll types. startNestedScroll walks up
 * the parent chain and stores the first parent that accepts. The dispatch methods then forward
 * only to that stored parent, and stopNestedScroll notifies it and clears it. Pre-scroll and
 * scroll dispatches measure how far the view moved in the window while the parent handled the
 * event and report that shift through offsetInWindow. Scroll and fling dispatches do nothing while
 * nested scrolling is disabled.
 */
package o;

import android.view.View;
import android.view.ViewParent;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewParentCompat;

/**
 * Dispatches nested scrolling events from a view to its nested scrolling parents,
 * keeping one parent per scroll type (0 and 1).
 */

public class ViewScrollHelper {
    private final View view;
    private boolean nestedScrollingEnabled;
    /**
     * Scratch array for consumed distances, reused when the caller passes none and created on
     * first need.
     */
    private int[] tempNestedScrollConsumed;
    /**
     * Accepting parent for TYPE_TOUCH scrolls; null when none is active.
     */
    private ViewParent touchParent;
    /**
     * Accepting parent for TYPE_NON_TOUCH scrolls; null when none is active.
     */
    private ViewParent nonTouchParent;


    public ViewScrollHelper(View view) {
        this.view = view;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        // The view is asked to stop its nested scroll whenever scrolling was enabled, including
        // when it is set to true again.
        if (nestedScrollingEnabled) {
            ViewCompat.stopNestedScroll(view);
        }

        nestedScrollingEnabled = enabled;
    }

    public boolean isNestedScrollingEnabled() {
        return nestedScrollingEnabled;
    }

    public boolean hasNestedScrollingParent(int type) {
        return getNestedScrollingParent(type) != null;
    }

    public boolean startNestedScroll(int axes, int type) {
        // A parent already stored for this type means the scroll is under way, so no new search is
        // made.
        if (hasNestedScrollingParent(type)) {
            return true;
        }
        if (isNestedScrollingEnabled()) {
            ViewParent parent = view.getParent();
            View child = view;
            while (parent != null) {
                // child is the direct child of parent on the path down to this view, while view is
                // always passed as the target.
                if (ViewParentCompat.onStartNestedScroll(parent, child, view, axes, type)) {
                    setNestedScrollingParent(type, parent);
                    ViewParentCompat.onNestedScrollAccepted(parent, child, view, axes, type);
                    return true;
                }
                // A parent that is not a View is still asked, but it can't become the child for
                // the next level up.
                if (parent instanceof View) {
                    child = (View) parent;
                }
                parent = parent.getParent();
            }
        }
        // Scrolling is disabled or no ancestor accepted, so no parent is stored.
        return false;
    }

    public void stopNestedScroll(int type) {
        ViewParent parent = getNestedScrollingParent(type);
        if (parent != null) {
            ViewParentCompat.onStopNestedScroll(parent, view, type);
            // Clearing the parent lets a later startNestedScroll search again.
            setNestedScrollingParent(type, null);
        }
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        // Touch-type form with no consumed array; returns whether the event was forwarded.
        return dispatchNestedScrollInternal(dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed, offsetInWindow, ViewCompat.TYPE_TOUCH, null);
    }

    public void dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                     int[] offsetInWindow, int type, int[] consumed) {
        dispatchNestedScrollInternal(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, type, consumed);
    }

    private boolean dispatchNestedScrollInternal(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                                 int dyUnconsumed, int[] offsetInWindow, int type, int[] consumed) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedScrollingParent(type);
            if (parent == null) {
                return false;
            }
            // All-zero deltas are not forwarded; offsetInWindow is then zeroed so callers see no
            // shift.
            if (dxConsumed != 0 || dyConsumed != 0 || dxUnconsumed != 0 || dyUnconsumed != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    // This is the window position before the parent acts, and the later read
                    // subtracts it. For example, a view at y=300 that the parent moves to y=280
                    // reports offsetInWindow[1] = -20.
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }
                if (consumed == null) {
                    // The scratch array is zeroed only when it is used here; a caller's own
                    // consumed array is passed on as given.
                    consumed = getTempNestedScrollConsumed();
                    consumed[0] = 0;
                    consumed[1] = 0;
                }
                ViewParentCompat.onNestedScroll(parent, view, dxConsumed, dyConsumed,
                        dxUnconsumed, dyUnconsumed, type, consumed);
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                return true;
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow,
                                           int type) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedScrollingParent(type);
            if (parent == null) {
                return false;
            }
            if (dx != 0 || dy != 0) {
                int startX = 0;
                int startY = 0;
                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    startX = offsetInWindow[0];
                    startY = offsetInWindow[1];
                }

                if (consumed == null) {
                    consumed = getTempNestedScrollConsumed();
                }
                // Unlike dispatchNestedScroll, consumed is zeroed even when the caller supplies
                // it, so the result below reflects only this parent's consumption.
                consumed[0] = 0;
                consumed[1] = 0;
                ViewParentCompat.onNestedPreScroll(parent, view, dx, dy, consumed, type);

                if (offsetInWindow != null) {
                    view.getLocationInWindow(offsetInWindow);
                    offsetInWindow[0] -= startX;
                    offsetInWindow[1] -= startY;
                }
                // True when the parent took any part of dx or dy; for example, dy=30 with
                // consumed[1]=10 gives true.
                return (consumed[0] != 0 || consumed[1] != 0);
            } else if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
        }
        return false;
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        if (isNestedScrollingEnabled()) {
            // Flings always go to the touch-type parent.
            final ViewParent parent = getNestedScrollingParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedFling(parent, view,
                        velocityX, velocityY, consumed);
            }
        }
        return false;
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        if (isNestedScrollingEnabled()) {
            final ViewParent parent = getNestedScrollingParent(ViewCompat.TYPE_TOUCH);
            if (parent != null) {
                return ViewParentCompat.onNestedPreFling(parent, view, velocityX, velocityY);
            }
        }
        return false;
    }

    private ViewParent getNestedScrollingParent(int type) {
        // Any other type value maps to no parent, so scroll dispatches with it return false.
        switch (type) {
            case ViewCompat.TYPE_NON_TOUCH:
                return nonTouchParent;
            case ViewCompat.TYPE_TOUCH:
                return touchParent;
            default:
                return null;
        }
    }

    private void setNestedScrollingParent(int type, ViewParent parent) {
        // Other type values are ignored, so a parent that accepted them is not stored.
        switch (type) {
            case ViewCompat.TYPE_NON_TOUCH:
                nonTouchParent = parent;
                break;
            case ViewCompat.TYPE_TOUCH:
                touchParent = parent;
                break;
        }
    }

    private int[] getTempNestedScrollConsumed() {
        if (tempNestedScrollConsumed == null) {
            tempNestedScrollConsumed = new int[2];
        }
        return tempNestedScrollConsumed;
    }
}
