package o;

import android.view.View;

import androidx.core.view.NestedScrollingParent2;

/**
 * Parent side of nested scrolling. Each call carries the scroll type along with the target view.
 * androidx's typed stop, pre-scroll and scroll calls go to the methods named here.
 */
public interface NestedScrollDelegate extends NestedScrollingParent2 {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void stopNestedScroll(View target, int type);

    void dispatchNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);

    void dispatchNestedScroll(View target, int dxConsumed, int dyConsumed,
                              int dxUnconsumed, int dyUnconsumed, int type);

    @Override
    default void onStopNestedScroll(View target, int type) {
        stopNestedScroll(target, type);
    }

    @Override
    default void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        dispatchNestedPreScroll(target, dx, dy, consumed, type);
    }

    @Override
    default void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                                int dxUnconsumed, int dyUnconsumed, int type) {
        dispatchNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
    }
}
