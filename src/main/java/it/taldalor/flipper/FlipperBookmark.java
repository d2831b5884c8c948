package it.taldalor.flipper;

import android.content.res.Configuration;

import it.db.ConfigurationDB;
import it.db.models.Bookmark;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.timone.Timone;

public class FlipperBookmark {

	private static final String TAG = "FlipperBookmark";

	/**
	 * The stored page is 1-based. In landscape it is converted to a spread index, so page 4 gives
	 * portrait index 3 and spread 2.
	 */
	public static int loadBookmarkPosition(Bookmark bookmark, int orientation) {
		int bookmark_position = Integer.parseInt(bookmark.getPage()) - 1;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bookmark_position = Flipper.convertPosition(bookmark_position, orientation);
		}
		DSLog.d(TAG, "NEW BOOKMARK POSITION: " + bookmark_position);
		return bookmark_position;
	}
	
	/**
	 * Compares against the 1-based page as a string, so positionPager must be a real page index
	 * and not a spread index.
	 */
	public static boolean pageIsBookmark(Bookmark bookmark, int positionPager) {

		boolean pageHasBookmark = false;

		if (bookmark != null) {
			String bookmark_page = String.valueOf(positionPager + 1);
			pageHasBookmark = bookmark.getPage().equals(bookmark_page);
			DSLog.e(TAG, "BOOK: " + bookmark.getPage() + " PAGE: " + bookmark_page);
		}
		return pageHasBookmark;
	}
	
	public static void notifyBookmarkChange(FlipperPager flipperPager, Bookmark bookmark){
			if(flipperPager != null){
			// Only the surfaces the pager currently has attached are refreshed, and each child
			// must be a FlipperSurface.
			for (int i = 0; i < flipperPager.getChildCount(); i++) {
				FlipperSurface surface = (FlipperSurface) flipperPager.getChildAt(i);
				surface.updateBookmark(bookmark);
			}
		}
	}
	
	/*
	 * Toggle the bookmark on the current page
	 * returns the newly inserted bookmark, the old one if it could not be deleted, or null
	 */
	public static Bookmark toggleBookmark(ConfigurationDB db, Timone timone,
			Bookmark bookmark_old, FlipperAdapter adapter) {
		// Only one bookmark exists per issue. The old one is always deleted first, and a new one
		// is inserted only when it was on a different page and its deletion worked.
		int realPage = adapter.getCurrent_surface().getRealPosition() + 1;
		
		// Flip the result, assume to insert
		boolean shouldInsert = true;
		
		Bookmark newBookmark = null;
		
		if(bookmark_old != null){
			// Bookmark exists - do we delete this one or create a new one?
			DSLog.e(TAG, "Existing bookmark found " + bookmark_old);
			shouldInsert = !bookmark_old.getPage().equals(String.valueOf(realPage));
			
			// Delete the old bookmark
			if (db.deleteBookmark(bookmark_old)) {
				newBookmark = null;
			}else{
				newBookmark = bookmark_old;
				shouldInsert = false;
			}
			
		}
		
		if(shouldInsert){
			// We want to insert the new bookmark
			newBookmark = new Bookmark();
			newBookmark.setNewspaper(timone.getNewspaper().getCode());
			newBookmark.setEdition(timone.getEdition().getCode());
			newBookmark.setIssue(timone.getIssue().getCode());
			newBookmark.setPage(String.valueOf(realPage));
			
			db.insertBookmark(newBookmark);
			// The insert reports failure by leaving the ID at -1, and the method then returns
			// null.
			if (newBookmark.getID() == -1) {
				DSLog.e(TAG, "Error: Failed to insert bookmark");
				newBookmark = null;
			} 
		}else{
			// Same page: no new bookmark is inserted
			DSLog.e(TAG, "Bookmark removed");
		}
		
		DSLog.e(TAG, "BOOKMARK: : " + newBookmark);
		return newBookmark;
	}
}
