/*
 * Tests view helpers under Robolectric. ClippedDrawable picks which layers to draw from its
 * state's flags, while TextGlyphUtils and WeakContextResources answer glyph and drawable lookups.
 * ViewScrollHelper carries nested scrolling from a child to its parent, and two parents are used
 * for it. The anonymous FrameLayout answers the untyped nested-scroll callbacks, while
 * DelegateParent implements NestedScrollDelegate and records the typed calls, each with its input
 * type.
 */
package o;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewPiecesTest {

    /**
     * Counts draw calls instead of painting, so the test can see which layers each draw reached.
     */
    static class Layer extends ColorDrawable {
        int draws;

        @Override
        public void draw(Canvas canvas) {
            draws++;
        }
    }

    @Test
    public void clippedDrawableDrawsTheLayersOfItsMode() {
        ClippedDrawableState state = new ClippedDrawableState();
        Layer first = new Layer(), second = new Layer(), single = new Layer();
        state.firstLayer = first;
        state.secondLayer = second;
        state.singleLayer = single;
        ClippedDrawable drawable = new ClippedDrawable(state);
        // Three draws: the first reaches only the first layer; with secondLayerShown it reaches
        // the first and second; with singleMode only the single layer. That totals 2, 1 and 1.
        drawable.draw(new Canvas());
        state.secondLayerShown = true;
        drawable.draw(new Canvas());
        state.singleMode = true;
        drawable.draw(new Canvas());
        assertEquals(2, first.draws);
        assertEquals(1, second.draws);
        assertEquals(1, single.draws);
    }

    @Test
    public void textGlyphUtilsAndWeakContextResources() {
        Paint paint = new Paint() {
            @Override public boolean hasGlyph(String string) { return string.equals("a"); }
        };
        assertTrue(TextGlyphUtils.hasGlyph(paint, "a"));
        // A string the paint's hasGlyph refuses gives false.
        assertFalse(TextGlyphUtils.hasGlyph(paint, "\uDB3F\uDFFD"));
        Context context = RuntimeEnvironment.getApplication();
        WeakContextResources resources = new WeakContextResources(context, context.getResources());
        assertNotNull(resources.getDrawable(android.R.drawable.ic_delete));
        assertNotNull(resources.getDrawable(android.R.drawable.star_on));
        // Both system drawables load through the wrapper, and the legacy switch reads false.
        assertFalse(WeakContextResources.isLegacyEnabled());
    }

    @Test
    public void viewScrollHelperDispatchesToTheAcceptingParent() {
        final int[] scrolled = new int[1];
        // This parent accepts any nested scroll, consumes half of dy before the child scrolls, and
        // adds consumed and unconsumed dy of each nested scroll into the counter.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override public boolean onStartNestedScroll(View child, View target, int axes) { return true; }
            @Override public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) { consumed[1] = dy / 2; }
            @Override public void onNestedScroll(View target, int dxC, int dyC, int dxU, int dyU) { scrolled[0] += dyC + dyU; }
        };
        View child = new View(parent.getContext());
        parent.addView(child);
        ViewScrollHelper helper = new ViewScrollHelper(child);
        // Before nested scrolling is enabled, a start returns false.
        assertFalse(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 0));
        helper.setNestedScrollingEnabled(true);
        assertTrue(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 0));
        // A start with type 1 returns false here, although type 0 was accepted.
        assertFalse(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 1));
        int[] consumed = new int[2];
        assertTrue(helper.dispatchNestedPreScroll(0, 10, consumed, null, 0));
        // The parent consumes 10 / 2 = 5 of the vertical distance before the child scrolls.
        assertEquals(5, consumed[1]);
        assertTrue(helper.dispatchNestedScroll(0, 5, 0, 5, null));
        assertTrue(helper.dispatchNestedScroll(0, 2, 0, 0, null));
        // The two nested scrolls add 5 + 5 and 2 + 0, giving 12.
        assertEquals(12, scrolled[0]);
        helper.stopNestedScroll(0);
        // After stop the helper has no parent for type 0, so a further dispatch returns false.
        assertFalse(helper.hasNestedScrollingParent(0));
        assertFalse(helper.dispatchNestedScroll(0, 1, 0, 0, null));
    }

    static class DelegateParent extends FrameLayout implements NestedScrollDelegate {
        final StringBuilder calls = new StringBuilder();

        DelegateParent() { super(RuntimeEnvironment.getApplication()); }

        /**
         * Each typed callback appends to one string, so the test checks their order and types in a
         * single comparison.
         */
        @Override public boolean onStartNestedScroll(View child, View target, int axes, int type) { calls.append("start").append(type); return true; }
        @Override public void onNestedScrollAccepted(View child, View target, int axes, int type) { calls.append(" accepted").append(type); }
        @Override public void stopNestedScroll(View target, int type) { calls.append(" stop").append(type); }
        /**
         * Sets consumed y to 3 whatever dy is, and records the dy it got.
         */
        @Override public void dispatchNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) { consumed[1] = 3; calls.append(" pre").append(dy); }
        @Override public void dispatchNestedScroll(View target, int dxC, int dyC, int dxU, int dyU, int type) { calls.append(" scroll").append(dyC + dyU); }
    }

    @Test
    public void nestedScrollDelegateParentGetsTheTypedCalls() {
        DelegateParent parent = new DelegateParent();
        View child = new View(parent.getContext());
        parent.addView(child);
        ViewScrollHelper helper = new ViewScrollHelper(child);
        helper.setNestedScrollingEnabled(true);
        assertTrue(helper.startNestedScroll(View.SCROLL_AXIS_VERTICAL, 1));
        int[] consumed = new int[2];
        assertTrue(helper.dispatchNestedPreScroll(0, 10, consumed, null, 1));
        assertEquals(3, consumed[1]);
        helper.dispatchNestedScroll(0, 7, 0, 0, null, 1, new int[2]);
        helper.stopNestedScroll(1);
        // Every typed call reaches the delegate with type 1, in the order start, accept,
        // pre-scroll, scroll, stop.
        assertEquals("start1 accepted1 pre10 scroll7 stop1", parent.calls.toString());
    }
}
