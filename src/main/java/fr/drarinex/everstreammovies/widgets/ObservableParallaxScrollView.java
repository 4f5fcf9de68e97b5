/*
 * Extends the stock ScrollView so a single listener hears each vertical scroll change, with its
 * new offset and direction, and so the edge over-scroll effect can be switched off.
 * onScrollChanged reports to the listener after the superclass has updated its own state.
 * overScrollBy reads the shared overScrollEnabled flag on every call, so setOverScrollEnabled
 * takes effect on the next scroll step.
 */
package fr.drarinex.everstreammovies.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ObservableParallaxScrollView extends android.widget.ScrollView {
    public enum Direction {
        UP,
        DOWN
    }

    public interface ScrollListener {
        public void onScrolled(int scrollY, Direction direction);
    }

    /**
     * Null until setListener is called; while it is null, scroll changes are not reported.
     */
    private ScrollListener listener = null;
    private boolean overScrollEnabled = true;

    public ObservableParallaxScrollView(Context context) {
        super(context);
    }

    public ObservableParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.listener != null) {
            // Equal offsets count as UP, so only a strictly larger offset reads as DOWN; for
            // example, moving from 100 to 140 reports onScrolled(140, DOWN).
            Direction direction = t > oldt ? Direction.DOWN : Direction.UP;

            listener.onScrolled(t,  direction);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // When the flag is off, the maximum over-scroll distances become 0, so the superclass
        // clamps the scroll at the content edges.
        int maxDeltaX = overScrollEnabled ? maxOverScrollX : 0;
        int maxDeltaY = overScrollEnabled ? maxOverScrollY : 0;

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxDeltaX, maxDeltaY, isTouchEvent);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public void setOverScrollEnabled(boolean enabled) {
        this.overScrollEnabled = enabled;
    }
}
