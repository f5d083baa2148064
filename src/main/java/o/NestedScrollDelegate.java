package o;

import android.view.View;

import androidx.core.view.NestedScrollingParent;

/**
 * Parent side of nested scrolling. Each call carries the scroll type along with the target view.
 */
public interface NestedScrollDelegate extends NestedScrollingParent {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void stopNestedScroll(View target, int type);

    void dispatchNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    void dispatchNestedScroll(View target, int dxConsumed, int dyConsumed,
                              int dxUnconsumed, int dyUnconsumed, int type);
}
