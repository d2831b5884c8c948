/*
 * Draws one reader position as a View. The constructor takes count consecutive timone pages
 * starting at realPosition. Attaching loads their bitmaps and registers a receiver for each page's
 * completion broadcasts, and detaching unregisters it and drops the bitmaps, so the two calls must
 * pair. layoutPages places the pages in pageRects in layout coordinates, and a single zoom matrix
 * maps those onto the screen for drawing. Taps pass through the inverse of that matrix back into
 * layout space, while pinch and drag keep the scale between 1 and MAX_ZOOM and keep the pages on
 * screen through fixTranslation.
 */
package it.taldalor.flipper.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import it.db.models.Bookmark;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.FlipperBookmark;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.EVideo;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.geometry.Geometry;
import it.telnomex.rest.model.geometry.GeometryElement;
import it.telnomex.rest.model.geometry.GeometryJump;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One position of the reader: a page, or two side by side. Each page shows its rendered image,
 * or its thumbnail until the image exists, and is reloaded on the THUMBCOMPLETED_/
 * RENDERCOMPLETED_ broadcasts of ProgressDownload. Pinch zooms and a drag pans the zoomed pages.
 * A tap on a geometry opens its article or jumps to its page; the page's enrichments show as
 * labels at its bottom left and open in ELink, EVideo or EGallery by their type.
 */
public class FlipperSurface extends View {

    /**
     * Upper bound of the zoom scale; the lower bound is 1, the unzoomed layout.
     */
    private static final float MAX_ZOOM = 4f;
    // Width/height used for a page that has neither a size in the timone nor an image yet.
    private static final float DEFAULT_RATIO = 0.707f;

    private final Timone timone;
    private final int realPosition;
    private final String folder;
    /**
     * pages, bitmaps, rendered and pageRects are parallel arrays of length count; index i holds
     * timone page realPosition + i, so index 0 is the left page.
     */
    private final Page[] pages;
    private final Bitmap[] bitmaps;
    /**
     * Stays false while only the thumbnail (or nothing) is loaded, so that completion broadcasts
     * keep reloading the page until its rendered image arrives.
     */
    private final boolean[] rendered;
    private final RectF[] pageRects;
    /**
     * Converts the dp sizes of labels, margins and text to pixels.
     */
    private final float density;

    private Bookmark bookmark;
    private BroadcastReceiver receiver;

    /**
     * Maps layout coordinates to the screen. It holds only a uniform scale plus a translation, and
     * reset returns it to identity, meaning unzoomed.
     */
    private final Matrix zoom = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public FlipperSurface(Context context, Timone timone, int realPosition, int count) {
        super(context);
        this.timone = timone;
        this.realPosition = realPosition;
        this.folder = timone.getPathFolderVersion(context);
        pages = new Page[count];
        bitmaps = new Bitmap[count];
        rendered = new boolean[count];
        pageRects = new RectF[count];
        // The adapter asks for count 2 only when the page after realPosition exists, so
        // realPosition + i stays within the timone's pages.
        for (int i = 0; i < count; i++) {
            pages[i] = timone.getPages().get(realPosition + i);
            pageRects[i] = new RectF();
        }
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(12 * density);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // When unzoomed, a drag does not move the pages and leaves page turning to the
                // pager.
                if (!isZoomed()) return false;
                // distanceX and distanceY run from the current event back to the previous one, so
                // negating them moves the content with the finger; fixTranslation then pulls it
                // back into bounds.
                zoom.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Once a pinch starts, the parent pager stops intercepting the rest of the
                // gesture, so finger movement is not taken as a page turn.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Clamps the factor so the resulting scale stays within 1 to MAX_ZOOM. At scale
                // 3.5 a factor of 1.5 becomes 4 / 3.5 ≈ 1.14, and at scale 1.2 a factor of 0.5
                // becomes 1 / 1.2 ≈ 0.83.
                if (scale * factor > MAX_ZOOM) factor = MAX_ZOOM / scale;
                if (scale * factor < 1f) factor = 1f / scale;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                invalidate();
                return true;
            }
        });
    }

    /**
     * 0-based index of the (left) page shown.
     */
    public int getRealPosition() {
        return realPosition;
    }

    public void updateBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
        invalidate();
    }

    /**
     * Back to the whole page(s), unzoomed.
     */
    public void resetSurface() {
        zoom.reset();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        // Each page is loaded now and listens for two actions: the thumbnail and render action
        // names, each followed by an underscore and the page number.
        for (int i = 0; i < pages.length; i++) {
            loadPage(i);
            filter.addAction(ProgressDownload.ACTION_THUMB_COMPLETED + "_" + pages[i].getPage());
            filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + pages[i].getPage());
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (int i = 0; i < pages.length; i++) {
                    // A page that already has its rendered image ignores further broadcasts. A
                    // page without it reloads on either action, and each reload tries the rendered
                    // file first, so it picks that up once it exists.
                    if (!rendered[i] && (intent.getAction().equals(ProgressDownload.ACTION_THUMB_COMPLETED + "_" + pages[i].getPage())
                            || intent.getAction().equals(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + pages[i].getPage()))) {
                        loadPage(i);
                    }
                }
            }
        };
        // Android 13 (TIRAMISU) added the export flag for runtime receivers; RECEIVER_NOT_EXPORTED
        // accepts only broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the registration made in onAttachedToWindow.
        getContext().unregisterReceiver(receiver);
        receiver = null;
        for (int i = 0; i < pages.length; i++) {
            // Bitmaps are released and rendered is cleared so that the next attach reloads both
            // from disk.
            bitmaps[i] = null;
            rendered[i] = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The rendered image (Page.getPathLow) when it exists, else the thumbnail; a page with
     * neither stays blank.
     */
    private void loadPage(int i) {
        Page page = pages[i];
        Bitmap bitmap = null;
        File low = new File(page.getPathLow(folder));
        // decodeFile can still return null for an existing file that fails to decode; in that case
        // rendered stays false and the thumbnail is tried instead.
        if (low.exists()) bitmap = BitmapFactory.decodeFile(low.getPath());
        rendered[i] = bitmap != null;
        if (bitmap == null) bitmap = BitmapFactory.decodeFile(page.getPathThumbnail(folder, page.getPage()));
        // A failed load keeps any bitmap already shown instead of blanking the page.
        if (bitmap != null) bitmaps[i] = bitmap;
        // Layout again, because a newly loaded bitmap changes the page ratio when the timone gives
        // no size.
        layoutPages();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutPages();
        // The old matrix refers to the old layout, so the zoom is dropped whenever the size
        // changes.
        resetSurface();
    }

    private boolean hasSize(Page page) {
        // Width and height are boxed and can be null; the timone size is used only when both are
        // positive.
        return page.getWidth() != null && page.getHeight() != null && page.getWidth() > 0 && page.getHeight() > 0;
    }

    private float getRatio(int i) {
        if (hasSize(pages[i])) return (float) (pages[i].getWidth() / pages[i].getHeight());
        // The bitmap's own ratio serves when the timone gives no size, so a thumbnail and the
        // rendered image lay out alike only when they share a ratio.
        if (bitmaps[i] != null) return (float) bitmaps[i].getWidth() / bitmaps[i].getHeight();
        return DEFAULT_RATIO;
    }

    /**
     * Pages side by side at the same height, as large as fits, centred.
     */
    private void layoutPages() {
        int w = getWidth(), h = getHeight();
        // Before the first layout the view has no size; onSizeChanged calls this again once it
        // does.
        if (w == 0 || h == 0) return;
        float total = 0;
        for (int i = 0; i < pages.length; i++) total += getRatio(i);
        // In a 1000x700 view, two pages of ratio 0.7 give total 1.4 and height min(700, 714.3) =
        // 700. Each page is then 490 wide, and the pair starts at x = (1000 - 980) / 2 = 10 with
        // top 0.
        float height = Math.min(h, w / total);
        float x = (w - height * total) / 2, top = (h - height) / 2;
        for (int i = 0; i < pages.length; i++) {
            float pageWidth = height * getRatio(i);
            pageRects[i].set(x, top, x + pageWidth, top + height);
            x += pageWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Everything below is drawn in layout coordinates, so the labels and the ribbon zoom
        // together with the pages.
        canvas.concat(zoom);
        for (int i = 0; i < pages.length; i++) {
            // Resets the shared paint, whose alpha also applies to drawBitmap, after the
            // translucent label colour left by the previous page; the white rectangle then shows a
            // page with no bitmap as a blank sheet.
            paint.setColor(Color.WHITE);
            canvas.drawRect(pageRects[i], paint);
            if (bitmaps[i] != null) canvas.drawBitmap(bitmaps[i], null, pageRects[i], paint);
            // The bookmark is checked against the 0-based timone index of this page.
            if (FlipperBookmark.pageIsBookmark(bookmark, realPosition + i)) drawBookmark(canvas, pageRects[i]);

            // Label boxes are recomputed on every draw by the same method onTap uses, so the tap
            // areas match what is drawn.
            List<Enrichment> enrichments = new ArrayList<>();
            List<RectF> labels = new ArrayList<>();
            collectEnrichments(i, enrichments, labels);
            for (int k = 0; k < enrichments.size(); k++) {
                RectF r = labels.get(k);
                paint.setColor(0xCC000000);
                canvas.drawRoundRect(r, 4 * density, 4 * density, paint);
                // Subtracting half of ascent plus descent from the box centre places the middle of
                // the text on the box's centre line.
                canvas.drawText(getLabel(enrichments.get(k)), r.left + 8 * density, r.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
            }
        }
        canvas.restore();
    }

    /**
     * A red ribbon hanging from the top right corner of the page.
     */
    private void drawBookmark(Canvas canvas, RectF rect) {
        // The ribbon is 6% of the page width and 1.6 times that tall, inset one width from the
        // right edge. A 500-wide page starting at 0 gives a ribbon 30 wide and 48 tall spanning x
        // 440 to 470, with its notch at depth 36.
        float w = rect.width() * 0.06f, h = w * 1.6f, right = rect.right - w;
        Path path = new Path();
        path.moveTo(right - w, rect.top);
        path.lineTo(right, rect.top);
        path.lineTo(right, rect.top + h);
        path.lineTo(right - w / 2, rect.top + h * 0.75f);
        path.lineTo(right - w, rect.top + h);
        path.close();
        paint.setColor(0xFFD32F2F);
        canvas.drawPath(path, paint);
    }

    private static Class<?> getViewer(Enrichment enrichment) {
        // Only these three types get a viewer; collectEnrichments skips any other type, so such an
        // enrichment is neither labelled nor tappable.
        if ("link".equals(enrichment.getType())) return ELink.class;
        if ("video".equals(enrichment.getType())) return EVideo.class;
        if ("gallery".equals(enrichment.getType())) return EGallery.class;
        return null;
    }

    private static String getLabel(Enrichment enrichment) {
        // Locale.ROOT keeps the upper-casing the same whatever the device language is.
        return enrichment.getType().toUpperCase(Locale.ROOT);
    }

    /**
     * The enrichments of page i that have a viewer, with their label boxes in a row from the
     * bottom left corner of the page.
     */
    private void collectEnrichments(int i, List<Enrichment> enrichments, List<RectF> labels) {
        List<Enrichment> pageEnrichments = timone.getPageEnrichments(pages[i].getPage());
        // A null list means the page has no enrichments.
        if (pageEnrichments == null) return;
        float margin = 8 * density, height = 28 * density;
        float x = pageRects[i].left + margin, bottom = pageRects[i].bottom - margin;
        for (Enrichment enrichment : pageEnrichments) {
            if (getViewer(enrichment) == null) continue;
            // Each box is the text width plus one margin on each side, with boxes one margin
            // apart. At density 2, a label 60px wide gives a box 92px wide, and the next box
            // starts 16px after it.
            float width = textPaint.measureText(getLabel(enrichment)) + 2 * margin;
            enrichments.add(enrichment);
            labels.add(new RectF(x, bottom - height, x + width, bottom));
            x += width + margin;
        }
    }

    /**
     * Geometries are in the page's own units (Page width and height); without them, in the
     * units of the page as laid out here.
     */
    private void onTap(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps the screen tap back into layout coordinates, where pageRects and the
        // label boxes live.
        zoom.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);

        for (int i = 0; i < pages.length; i++) {
            RectF rect = pageRects[i];
            // Only the page under the tap is examined; a tap in the gap around the pages does
            // nothing.
            if (!rect.contains(point[0], point[1])) continue;

            List<Enrichment> enrichments = new ArrayList<>();
            List<RectF> labels = new ArrayList<>();
            collectEnrichments(i, enrichments, labels);
            // Labels are checked before geometries because they are drawn on top of the page.
            for (int k = 0; k < enrichments.size(); k++) {
                if (labels.get(k).contains(point[0], point[1])) {
                    openEnrichment(enrichments.get(k));
                    return;
                }
            }

            double pageWidth = hasSize(pages[i]) ? pages[i].getWidth() : rect.width();
            double pageHeight = hasSize(pages[i]) ? pages[i].getHeight() : rect.height();
            // Converts the tap into page units. On a page 1000 units wide laid out 500px wide at
            // left 10, a tap at x 260 gives px = (260 - 10) / 500 * 1000 = 500.
            double px = (point[0] - rect.left) / rect.width() * pageWidth;
            double py = (point[1] - rect.top) / rect.height() * pageHeight;
            for (Geometry geometry : timone.getGeometries(pages[i].getPage())) {
                // The first geometry containing the point wins, and a point on an edge counts as
                // inside.
                if (px >= geometry.getX() && px <= geometry.getX() + geometry.getWidth()
                        && py >= geometry.getY() && py <= geometry.getY() + geometry.getHeight()) {
                    if (geometry instanceof GeometryJump) {
                        gotoPage(((GeometryJump) geometry).getTo_page());
                    } else if (geometry instanceof GeometryElement) {
                        openArticle(((GeometryElement) geometry).getArticle_id());
                    }
                    return;
                }
            }
            // The tap landed on this page, so no later page is examined even when nothing was hit.
            return;
        }
    }

    private void openArticle(int articleId) {
        Context context = getContext();
        // Reads the article from the issue's SQLite file, then hands the loaded article and the
        // timone to the article activity as extras.
        String pathSQLiteTimone = timone.getPathSQLite(timone.getPathFolderVersion(context));
        Intent articleIntent = new Intent(context, Article.class);
        articleIntent.putExtra("article", SQLiteTimoneHelper.loadArticle(pathSQLiteTimone, articleId));
        articleIntent.putExtra("timone", timone);
        context.startActivity(articleIntent);
    }

    private void gotoPage(int pageNumber) {
        // Page jumps work only inside a Flipper and are ignored in any other context; the call
        // adds one to the 0-based index that getPageIndex returns.
        if (getContext() instanceof Flipper) {
            ((Flipper) getContext()).gotoRealPage(FlipperAdapter.getPageIndex(timone, pageNumber) + 1);
        }
    }

    private void openEnrichment(Enrichment enrichment) {
        // The viewer is never null here, because onTap can only reach enrichments that
        // collectEnrichments kept.
        Intent intent = new Intent(getContext(), getViewer(enrichment));
        intent.putExtra("enrichment", enrichment);
        getContext().startActivity(intent);
    }

    private float getScale() {
        float[] values = new float[9];
        zoom.getValues(values);
        // Because the matrix holds only a uniform scale and a translation, MSCALE_X is the current
        // zoom.
        return values[Matrix.MSCALE_X];
    }

    private boolean isZoomed() {
        // The small tolerance absorbs the float drift left after zooming back to scale 1.
        return getScale() > 1.01f;
    }

    /**
     * While zoomed, a drag toward a part of the pages still outside the view pans instead of
     * turning the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) return false;
        RectF bounds = getZoomedBounds();
        // The one-pixel slack lets a page turn happen once the zoomed edge is within a pixel of
        // the view edge, for example when the right bound sits at width + 0.5.
        return direction > 0 ? bounds.right > getWidth() + 1 : bounds.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private RectF getZoomedBounds() {
        // Spans from the left page's left edge to the last page's right edge, using the first
        // page's top and bottom, which layoutPages gives to every page.
        RectF bounds = new RectF(pageRects[0].left, pageRects[0].top, pageRects[pages.length - 1].right, pageRects[0].bottom);
        zoom.mapRect(bounds);
        return bounds;
    }

    /**
     * Keeps the zoomed pages over the view: centred along a side where they are smaller than
     * the view, with no gap at the edges where they are larger.
     */
    private void fixTranslation() {
        RectF bounds = getZoomedBounds();
        // Each axis is corrected on its own.
        zoom.postTranslate(getOffset(bounds.left, bounds.right, getWidth()), getOffset(bounds.top, bounds.bottom, getHeight()));
    }

    private static float getOffset(float start, float end, float size) {
        // For a size of 1000: content 800 wide starting at 300 gives (1000 - 800) / 2 - 300 =
        // -200, so it moves to start at 100. Content 1500 wide starting at 50 gives -50. Content
        // running from -600 to 900 gives 1000 - 900 = 100.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }
}
