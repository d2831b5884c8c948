package it.taldalor.edicola.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The type View pager with grid.
 */
public class ViewPagerWithGrid extends ViewPager {

    /**
     * X coordinate
     */
    float x;
    /**
     * Y coordinate
     */
    float y;
    /**
     * down X
     */
    float downX;
    /**
     * down Y
     */
    float downY;
    /**
     * Delta X
     */
    float deltaX;
    /**
     * Delta Y
     */
    float deltaY;

    /**
     * Instantiates a new View pager with grid.
     *
     * @param context the context
     */
    public ViewPagerWithGrid(Context context) {
        super(context);
    }

    /**
     * Instantiates a new View pager with grid.
     *
     * @param context the context
     * @param attrs   the ATTRS
     */
    public ViewPagerWithGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Coordinates are stored on every event; deltaX and deltaY start again at 0 with each
        // gesture, so a tap does not reuse the previous drag's moves.
        x = event.getX();
        y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                deltaX = 0;
                deltaY = 0;
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                deltaX = Math.abs(downX - x);
                deltaY = Math.abs(downY - y);
                // Each move is fed to the pager's touch handling directly but the result is
                // returned as the intercept flag, so a consumed move takes the gesture away from
                // the child grid.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // Only a release after a move over 4 pixels on both axes is passed on; a purely
                // horizontal or vertical drag fails this test.
                if (deltaX > 4 && deltaY > 4) {
                    // Let the pager handle the release of a diagonal drag
                    super.onTouchEvent(event);
                }
                return super.onInterceptTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
