package it.taldalor.flipper.pager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the reader; every child is a FlipperSurface. A zoomed surface keeps horizontal drags
 * for itself through canScrollHorizontally, so the pager only turns pages at its edges. It saves
 * no position of its own: after a rotation the Flipper sets the one converted for the new
 * orientation.
 */
public class FlipperPager extends ViewPager {

    public FlipperPager(Context context) {
        super(context);
        // Saving is disabled so ViewPager does not restore a position meant for the other
        // orientation.
        setSaveEnabled(false);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(false);
    }

    /**
     * Sets the first position at once and without animation, so getCurrentItem reads it right
     * after; positions outside the adapter (e.g. -1 from a landscape cover turned to portrait)
     * are brought to the nearest valid one.
     */
    public void setStartingPosition(int position) {
        // With no adapter the count is 0, so the position becomes 0.
        int count = getAdapter() != null ? getAdapter().getCount() : 0;
        // The upper bound is applied before the lower one, so a count of 0 yields 0, not -1.
        if (position > count - 1) position = count - 1;
        if (position < 0) position = 0;
        setCurrentItem(position, false);
    }
}
