/*
 * A ViewPager subclass that adds no behaviour; both constructors only pass their arguments
 * through, and layout inflation uses the AttributeSet one.
 */
package it.taldalor.flipper.enrichments.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the gallery images, inflated from activity_egallery.
 */
public class EGalleryPager extends ViewPager {

    public EGalleryPager(Context context) {
        super(context);
    }

    public EGalleryPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
