/*
 * Works out its own image matrix instead of using a built-in scale type. The constructor switches
 * to MATRIX. Every change of frame, drawable or offset then calls configureBounds, which derives
 * one scale and one translation from the padded view size and the drawable's intrinsic size.
 * Nothing is applied until both sizes are positive.
 */
package it.taldalor.edicola.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Scales the image like CENTER_CROP, but when the image is cropped vertically the visible band
 * is placed at a percentage of the height: 0 keeps the top, 0.5 the centre, 1 the bottom.
 * A horizontal crop stays centred.
 */
public class PercentageCropImageView extends ImageView {

    /**
     * Share of the overflowing height that is shifted above the view; the default 0.5 gives the
     * same result as CENTER_CROP.
     */
    private float mCropYCenterOffsetPct = 0.5f;

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setCropYCenterOffsetPct(float cropYCenterOffsetPct) {
        mCropYCenterOffsetPct = cropYCenterOffsetPct;
        // Recomputed at once, because here neither the frame nor the drawable changes to trigger
        // it.
        configureBounds();
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        configureBounds();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        configureBounds();
    }

    private void configureBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) return;

        float scale;
        float dx = 0, dy = 0;
        // Compares aspect ratios without dividing. A 200x100 drawable in a 100x100 view gives
        // 20000 > 10000, so it is the wider one: it is scaled by 100/100 = 1 to fit the height and
        // shifted by dx = (100 - 200) * 0.5 = -50.
        if (drawableWidth * viewHeight > viewWidth * drawableHeight) {
            scale = (float) viewHeight / (float) drawableHeight;
            dx = (viewWidth - drawableWidth * scale) * 0.5f;
        } else {
            scale = (float) viewWidth / (float) drawableWidth;
            // For a 100x300 drawable in a 100x100 view the scale is 1 and the overflow is -200, so
            // a percentage of 0.25 gives dy = -50 and a quarter of the extra height is hidden
            // above.
            dy = (viewHeight - drawableHeight * scale) * mCropYCenterOffsetPct;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(matrix);
    }
}
