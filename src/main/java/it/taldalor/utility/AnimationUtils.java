package it.taldalor.utility;

import android.view.View;

/**
 * Animazioni di dissolvenza delle view.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    public static void fadeIn(View view) {
        // Alpha is set to 0 first, so the fade starts from transparent even when the view was
        // already showing.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void fadeInAndVisibleView(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void fadeOutAndGoneView(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Alpha goes back to 1, so a later plain setVisibility(VISIBLE) shows the view
                // fully opaque.
                view.setAlpha(1f);
            }
        });
    }
}
