package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import it.db.models.Bookmark;
import it.telnomex.rest.model.timone.Timone;

/**
 * Pages of the reader. Portrait: one page per position. Landscape: the cover alone at position
 * 0, then spreads, position k showing pages 2k and 2k+1 (1-based); 10 pages give
 * [1][2-3][4-5][6-7][8-9][10].
 */
public class FlipperAdapter extends PagerAdapter {

    private Timone timone;
    private int orientation;
    private Bookmark bookmark;
    private FlipperSurface current_surface;

    public FlipperAdapter(Timone timone, int orientation) {
        this.timone = timone;
        this.orientation = orientation;
    }

    private boolean isLandscape() {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Used by the surfaces instantiated from now on; the attached ones are refreshed by
     * FlipperBookmark.notifyBookmarkChange.
     */
    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    @Override
    public int getCount() {
        int pages = timone.getNpagine();
        // Without this, an empty issue would still give one landscape position.
        if (pages == 0) return 0;
        // Example: 10 pages give 10/2+1 = 6 positions; 9 pages give 5 positions,
        // [1][2-3][4-5][6-7][8-9].
        return isLandscape() ? pages / 2 + 1 : pages;
    }

    /**
     * 0-based index of the (first) page shown at a pager position.
     */
    public int getRealPosition(int position) {
        if (isLandscape() && position > 0) {
            // Example: position 3 gives 0-based index 5, which is pages 6-7.
            return position * 2 - 1;
        }
        return position;
    }

    /**
     * True when the position shows one page: always in portrait, the cover, and a last spread
     * whose second page does not exist.
     */
    public boolean isSinglePage(int realPosition, int pagerPosition) {
        // Example: 10 pages, position 5 gives realPosition 9; 9 + 1 >= 10, so page 10 shows alone.
        return !isLandscape() || pagerPosition == 0 || realPosition + 1 >= timone.getNpagine();
    }

    public FlipperSurface getCurrent_surface() {
        return current_surface;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealPosition(position);
        FlipperSurface surface = new FlipperSurface(container.getContext(), timone, realPosition,
                isSinglePage(realPosition, position) ? 1 : 2);
        surface.updateBookmark(bookmark);
        container.addView(surface);
        return surface;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cleared so getCurrent_surface never returns a surface that has been removed.
        if (object == current_surface) current_surface = null;
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every item comes from instantiateItem, so it is a FlipperSurface.
        current_surface = (FlipperSurface) object;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 0-based index in the timone of the page with this page number (as the issue database and
     * Page.getPage number it); the number itself minus one when no page has it.
     */
    public static int getPageIndex(Timone timone, int pageNumber) {
        for (int i = 0; i < timone.getNpagine(); i++) {
            // Compares by value and gives false for a null page number, where == on boxed values
            // would not.
            if (Integer.valueOf(pageNumber).equals(timone.getPages().get(i).getPage())) {
                return i;
            }
        }
        // The fallback holds only when pages are numbered from 1 in order; it may fall outside the
        // timone.
        return pageNumber - 1;
    }
}
