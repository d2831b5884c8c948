/*
 * Hooks a drawer toggle onto a DrawerLayout so the content view slides sideways with the drawer,
 * and passes open and close events to an optional OnDrawerChange listener. setDrawer builds the
 * toggle and sets it as the layout's drawer listener; the layout's context is cast to Activity, so
 * it must belong to one. On older platforms the slide is drawn with zero-length animations, and
 * lastTranslate carries the previous offset between slide events.
 */
package it.taldalor.edicola.menu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import it.taldalor.edicola.R;

public class DrawerContent {
	private ActionBarDrawerToggle mDrawerToggle;	
	/**
	 * Offset reached by the last animation below Honeycomb; each new animation starts from it so
	 * the frame moves on from where it stopped instead of jumping back to zero.
	 */
	private float lastTranslate = 0.0f;
	/**
	 * May stay null; then open and close events only reach the toggle's own handling.
	 */
	private OnDrawerChange onDrawerChangeListener;
	
	public void setOnDrawerChangeListener(OnDrawerChange listener) {
		this.onDrawerChangeListener = listener;
	}

	@SuppressLint("NewApi")
	public void setDrawer(final DrawerLayout mDrawerLayout, final ListView mDrawerList, final View frame){

		//Setup toggle listener
		mDrawerLayout.setDrawerListener(mDrawerToggle = new ActionBarDrawerToggle(
				(Activity) mDrawerLayout.getContext(), mDrawerLayout, R.drawable.ic_launcher,
				R.string.acc_drawer_open, R.string.acc_drawer_close){
			
			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset) {
				DrawerLayout.LayoutParams lp =
						(DrawerLayout.LayoutParams) drawerView.getLayoutParams();
				// Content follows the drawer: to the right for a start-edge drawer, to the left
				// when gravity equals END exactly.
				int direction = 1;
				if (lp.gravity == Gravity.END) {
					direction = -1;
				}
				// Drawer width times the open fraction; e.g. width 300 at slideOffset 0.5 with END
				// gravity gives 300 * 0.5 * -1 = -150 pixels.
				final float moveFactor = (((ListView) drawerView).getWidth() * slideOffset) * direction;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					frame.setTranslationX(moveFactor);
				} else {	
					// A zero-length animation with fill-after holds the frame at moveFactor until
					// the next slide event.
					TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					frame.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}
			

			@Override
			public void onDrawerOpened(View drawerView) {
				if(onDrawerChangeListener!=null){
					onDrawerChangeListener.opened();
				}
				// The toggle's own open handling still runs after the listener is told.
				super.onDrawerOpened(drawerView);
			}
		

			@Override
			public void onDrawerClosed(View view) {
				if(onDrawerChangeListener!=null){
					onDrawerChangeListener.closed();
				}
				super.onDrawerClosed(view);
				
			}			

			@Override
			public void onDrawerStateChanged(int newState) {
				super.onDrawerStateChanged(newState);
			}				
			
		});
	}
	
	public interface OnDrawerChange {
		public void opened();
		public void closed();
	}
}
