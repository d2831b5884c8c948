package it.taldalor.edicola.views;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener that collapses clicks on the same view arriving within minimumInterval ms into
 * one; only the first is passed to onDebouncedClick.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumInterval;
    /**
     * Each view is timed on its own, so one listener can serve several views; weak keys let views
     * that are gone drop out of the map.
     */
    private final Map<View, Long> lastClickMap = new WeakHashMap<>();

    public DebouncedOnClickListener(long minimumIntervalMsec) {
        this.minimumInterval = minimumIntervalMsec;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        // Uptime is not moved by changes to the wall clock.
        long currentTimestamp = SystemClock.uptimeMillis();

        // The comparison is strict, so a click exactly minimumInterval later is dropped. Only
        // accepted clicks restart the interval.
        if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp > minimumInterval)) {
            lastClickMap.put(clickedView, currentTimestamp);
            onDebouncedClick(clickedView);
        }
    }
}
