/*
 * Shows one issue (the Timone object) as a paged flipper with a page-number label and toolbar
 * buttons for thumbnails, bookmark, home and search, plus optional banner and interstitial ads. A
 * caller uses the static startActivity to pack the issue codes, start page and ad settings into
 * the Intent. If onCreate has no Timone, it hands those extras to Starter and waits.
 * onActivityResult then stores the returned Timone and calls initFlipper, which loads the
 * bookmark, starts the download progress and builds the pager at the right position. Positions are
 * pager items, not page numbers: portrait has one page per item, while landscape pairs pages, so
 * the code converts between the two forms whenever the orientation or the source of a page number
 * changes.
 */
package it.taldalor.flipper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import it.db.ConfigurationDB;
import it.db.models.Bookmark;
import it.taldalor.analytics.DSAnalytics;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.thumbnail.Thumbnails;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.kotlin.AdvCallBack;
import it.taldalor.utility.adv.kotlin.AdvType;
import it.taldalor.utility.adv.kotlin.FactoryAdv;
import it.taldalor.utility.adv.kotlin.GoogleAdv;
import it.telnomex.rest.model.timone.Timone;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered as its own pager listener in initFlipper, so settled scrolls drive the page label,
 * the current surface reset and the ad swipe counters.
 */
public class Flipper extends Activity implements ViewPager.OnPageChangeListener {

	private FlipperPager viewPagerFlipper;
	private FlipperAdapter adapterFlipper;
	private ConfigurationDB configurationDB;
	private TextView text_flipper;
	private ImageView btn_thumbnails;
	private ImageView btn_bookmark;
	private ImageView btn_home;
	private ImageView btn_search;
	private ProgressDownload progressDownload;
	private RelativeLayout layoutBottombar;

	private View containerToolbar;
	private LinearLayout toolbar;
	private Bookmark bookmark;
	/**
	 * Pager item index, not a real page. In landscape it counts spreads, so it must be converted
	 * whenever the orientation differs from the one it was computed in.
	 */
	private int current_position = 0;
	private FlipperSurface current_surface = null;

	public final static String FROM_FLIPPER_TO_ARCHIVE = "goToArchive";

	private static final String TAG = "Flipper";

	/**
	 * Captured once per creation and saved in onSaveInstanceState, so a recreated activity can
	 * tell that a rotation happened and convert the saved position.
	 */
	private int orientation;

	private String adv_interstitial;
	private String adv_interstitial_test = "/6499/example/interstitial";
	private String advMode;
	/**
	 * Swipe intervals default to 1 when the extra is missing, meaning every settled scroll. They
	 * are used as a modulus, so they must be non-zero.
	 */
	private int count_adv_interstitial;
	private String adv_floorportrait;
	private String adv_bottombar;
	private int count_adv_floorportrait;
	private int count_pages;

	private boolean isFirst = true;

	private Downloader downloader;
	/**
	 * True from launching Starter until its result arrives. It is saved across recreation so that
	 * a rotation during that wait does not launch Starter a second time.
	 */
	private boolean loading = false;

	public static int REQUEST_CODE = 5001;
	private static final String ARG_LOADING = "ARG_LOADING";

	/**
	 * Null until Starter returns an issue or a saved state restores one; initFlipper and every
	 * toolbar handler depend on it.
	 */
	private Timone timone;
	private View loadingView;
	private ImageView imgLogo;

	// Funzione adv
	public static void startActivity(Activity activity, String newspaper, String edition, String issue, int pagina, boolean firstInstall, int articleID, HashMap<String, String> advParams) {
		// Ad extras are copied only for keys present in advParams. The two swipe counters are
		// parsed with Integer.parseInt, so a non-numeric value throws NumberFormatException in the
		// caller.
		Intent intent = new Intent(activity, Flipper.class);
		intent.putExtra("articleID", articleID);
		intent.putExtra("newspaper", newspaper);
		intent.putExtra("edition", edition);
		intent.putExtra("issue", issue);
		intent.putExtra("pagina", pagina);
		intent.putExtra("preview", firstInstall);

		if(advParams != null) {

			if (advParams.containsKey("adv_intropage")) {
				intent.putExtra("adv_intropage", advParams.get("adv_intropage"));
			}

			if (advParams.containsKey("adv_floorportrait")) {
				intent.putExtra("adv_floorportrait", advParams.get("adv_floorportrait"));
			}

			if (advParams.containsKey("adv_bottombar")) {
				intent.putExtra("adv_bottombar", advParams.get("adv_bottombar"));
			}

			if (advParams.containsKey("adv_intropage_swipe_counter")) {
				intent.putExtra("adv_intropage_swipe_counter", Integer.parseInt(advParams.get("adv_intropage_swipe_counter")));
			}

			if (advParams.containsKey("adv_floorportrait_swipe_counter")) {
				intent.putExtra("adv_floorportrait_swipe_counter", Integer.parseInt(advParams.get("adv_floorportrait_swipe_counter")));
			}

			if (advParams.containsKey("adv_mode")) {
				intent.putExtra("adv_mode", advParams.get("adv_mode"));
			}

		}

		// Started for a result with REQUEST_CODE, so the launching activity can react when the
		// flipper returns.
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Without ad parameters no ad extras are set, so onCreate leaves every ad unit null and no ad
	 * is requested.
	 */
	public static void startActivity(Activity activity, String newspaper, String edition, String issue, int pagina, boolean firstInstall, int articleID) {
		startActivity(activity, newspaper, edition, issue, pagina, firstInstall, articleID, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_flipper);

		loadingView = findViewById(R.id.loading_view);

		final ProgressBar loadingSpinner = (ProgressBar) findViewById(R.id.progressFlipper);
		loadingSpinner.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);

		text_flipper = (TextView) findViewById(R.id.text_flipper);
		viewPagerFlipper = (FlipperPager) findViewById(R.id.pager_flipper);
		btn_thumbnails = (ImageView) findViewById(R.id.btn_thumbnail);
		btn_bookmark = (ImageView) findViewById(R.id.btn_bookmark);
		btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_search = (ImageView) findViewById(R.id.btn_search);
		containerToolbar = findViewById(R.id.containerToolbar);
		toolbar = (LinearLayout)findViewById(R.id.toolbar);

		advMode = getIntent().getStringExtra("adv_mode");
		adv_interstitial = getIntent().getStringExtra("adv_intropage");
		count_adv_interstitial = getIntent().getIntExtra("adv_intropage_swipe_counter", 1);

		adv_floorportrait = getIntent().getStringExtra("adv_floorportrait");
		adv_bottombar = getIntent().getStringExtra("adv_bottombar");

		count_adv_floorportrait = getIntent().getIntExtra("adv_floorportrait_swipe_counter", 1);
		layoutBottombar = (RelativeLayout) findViewById(R.id.advBottomBanner);

		imgLogo = (ImageView) findViewById(R.id.logo);
		imgLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Starter.apriEdicola(Flipper.this);
			}
		});

		if (Utility.isNormalScreen(this)) {
			imgLogo.setVisibility(View.GONE);
		}

		Configuration configuration = getResources().getConfiguration();
		orientation = configuration.orientation;

		configurationDB = new ConfigurationDB(getApplicationContext());

		// Restored state carries the Timone and the loading flag, which lets a recreation skip
		// Starter entirely.
		if (savedInstanceState != null) {
			timone = (Timone) savedInstanceState.getSerializable("timone");
			loading = savedInstanceState.getBoolean(ARG_LOADING);
		}

		// With no issue yet, Starter receives the original extras and reports back under
		// Starter.REQUEST_CODE. The pager is only built once onActivityResult calls initFlipper.
		if (timone == null) {
			if (!loading) {
				loading = true;
				Starter.startActivity(this, getIntent().getExtras());
			}
		} else {
			initFlipper(savedInstanceState);
		}

		// Menu listeners are attached before any issue may exist, and they use timone and
		// adapterFlipper, so they assume initFlipper has already run.
		initMenu();

		// The bottom banner needs both ad units, a non-normal screen and an extra-large screen. A
		// BANNER is requested first, then showLeaderboard asks for a LEADERBOARD whose success
		// handler clears the container before adding its own view.
		if(adv_bottombar != null && adv_floorportrait != null && !Utility.isNormalScreen(this) && Utility.isXLargeScreen(this)) {
			FactoryAdv.getAdv(AdvType.GOOGLE, this, adv_bottombar, new ArrayList<AdSize>() {
				{add(AdSize.BANNER);}
			}, new AdvCallBack() {
				@Override
				public <T> void loadSuccess(T t) {
					layoutBottombar.addView((View) t);
					layoutBottombar.setVisibility(View.VISIBLE);
					callBackADVFlipper((PublisherAdView)t);
				}

				@Override
				public <T> void loadFailed(T t) {

				}

				@Override
				public <T> void closed(T t) {

				}
			}).loadBanner();

			showLeaderboard();
		}

		// The interstitial is requested only on first creation; after a recreation the copy held
		// by GoogleAdv is reused.
		if (adv_interstitial != null) {
			if(savedInstanceState == null) {
				showInterstitial();
			}
		}
	}

	private void initMenu() {

		btn_thumbnails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				Intent thumbnailsIntent = new Intent(Flipper.this, Thumbnails.class);
				thumbnailsIntent.putExtra("timone", timone);
				// The adapter turns the pager item into a 0-based real page index, which
				// Thumbnails receives as the current page.
				thumbnailsIntent.putExtra("current_page", adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem()));
				if (bookmark != null) {
					// Bookmarks store a 1-based page as a string, so "5" is sent as 4.
					thumbnailsIntent.putExtra("bookmark_page", Integer.parseInt(bookmark.getPage()) - 1);
				}
				startActivityForResult(thumbnailsIntent, Thumbnails.REQUEST_CODE);
			}
		});

		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				Starter.apriEdicola(Flipper.this);
			}
		});

		btn_bookmark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				// toggleBookmark returns the new bookmark or null. The adapter and the visible
				// surfaces both get it so their bookmark state stays in step.
				bookmark = FlipperBookmark.toggleBookmark(configurationDB, timone, bookmark, adapterFlipper);
				adapterFlipper.setBookmark(bookmark);
				FlipperBookmark.notifyBookmarkChange(viewPagerFlipper, bookmark);
			}

		});

		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));
				Intent intent = new Intent(Flipper.this, Search.class);
				intent.putExtra("timone", timone);
				// Request 107 comes back to onActivityResult with a PAGE and an optional
				// ARTICLE_ID.
				startActivityForResult(intent, 107);
				DSAnalytics.aperturaRicerca(getApplicationContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode());
			}
		});
	}

	private void initFlipper(Bundle savedInstanceState) {

		// An articleID of -1 means no article is opened after the pager is built.
		initFlipper(savedInstanceState, -1);

	}

	/**
	 * Requires a non-null timone: the bookmark lookup, the downloader and the adapter all use it.
	 */
	private void initFlipper(Bundle savedInstanceState, int articleID) {

		bookmark = configurationDB.loadBookmark(timone.getNewspaper().getCode(), timone.getIssue().getCode(), timone.getEdition().getCode());
		// The intent's page is 1-based; when it is missing it defaults to 1.
		int pagina = getIntent().getIntExtra("pagina", 1);
		downloader = Downloader.getInstance(getApplicationContext(), timone);
		progressDownload = ProgressDownload.start(this, downloader);

		if (savedInstanceState == null) {
			// On a fresh start a bookmark overrides the requested page. A page of 1 without a
			// bookmark keeps current_position, which is 0 on a new activity. Otherwise the page is
			// mapped: page 5 gives item 4 in portrait and item 2 in landscape.
			if (pagina == 1 || bookmark != null) {
				if (bookmark != null) {
					current_position = FlipperBookmark.loadBookmarkPosition(bookmark, orientation);
				}
			} else {
				current_position = getPositionFromRealPage(this, pagina);
			}
		} else {
			// The saved position was computed in the saved orientation, so it is converted before
			// use when the orientation differs.
			int savedOrientation = savedInstanceState.getInt("orientation");
			current_position = savedInstanceState.getInt("current_position", 0);

			// If orientation has changed convert the position of the surface
			if (savedOrientation != orientation) {
				DSLog.e(TAG, "ORIENTATION CHANGE - POSITION: " + current_position);
				current_position = convertPosition(current_position, orientation);
				DSLog.e(TAG, "ORIENTATION CHANGE - NEW POSITION: " + current_position);
			}

			// If downloader is dead & progress != max restart it
			if( !downloader.isAlive() && downloader.getProgress() != downloader.getMaxProgress() ) {
				if( downloader.getState() == Thread.State.TERMINATED && !downloader.isStarted() ) {
					downloader.start();
				}
				DSLog.d(TAG, "DONWLOADER THREAD RESTARTED FOR ORIENTATION CHANGE" + downloader);
				progressDownload.resume(downloader);
			}
		}

		// The adapter gets the orientation so it can lay out single pages or spreads, matching the
		// positions computed above.
		adapterFlipper = new FlipperAdapter(timone, orientation);
		adapterFlipper.setBookmark(bookmark);

		viewPagerFlipper.setAdapter(adapterFlipper);
		viewPagerFlipper.setOnPageChangeListener(this);
		viewPagerFlipper.setStartingPosition(current_position);

		DSLog.d(TAG, "OnCreate - Pagine: " + timone.getPages().size());

		setTextCurrentPage();

		// Gestione deeplink articolo
		if(articleID != -1) {
			openArticle(articleID);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Caricamento del banner floor nella barra in basso, al posto di quello che contiene
	 */
	private void showLeaderboard() {

		// On success the container is emptied so only this leaderboard remains, then
		// callBackADVFlipper adjusts the toolbar. A failed load leaves the container as it was.
		FactoryAdv.getAdv(AdvType.GOOGLE, this, adv_floorportrait, new ArrayList<AdSize>() {
			{add(AdSize.LEADERBOARD);}
		}, new AdvCallBack() {
			@Override
			public <T> void loadSuccess(T t) {
				layoutBottombar.removeAllViews();
				layoutBottombar.addView((View) t);
				layoutBottombar.setVisibility(View.VISIBLE);
				callBackADVFlipper((PublisherAdView)t);
			}

			@Override
			public <T> void loadFailed(T t) { }

			@Override
			public <T> void closed(T t) { }
		}).loadBanner();

	}

	/**
	 * Caricamento dell'interstiziale adv
	 */
	private void showInterstitial() {

		// The loaded ad is stored in GoogleAdv, where onPageScrollStateChanged reads it. Closing
		// it requests a new one, so the next trigger usually has one ready.
		FactoryAdv.getAdv(AdvType.GOOGLE, this, adv_interstitial, new ArrayList<>(), new AdvCallBack() {
			@Override
			public <T> void loadSuccess(T t) {
				GoogleAdv.setInterstitial((PublisherInterstitialAd)t);
			}

			@Override
			public <T> void loadFailed(T t) { }

			@Override
			public <T> void closed(T t) {
				showInterstitial(); // Carica la prossima interstiziale
			}
		}).loadInterstitial();

	}

	/**
	 * Centra la barra degli strumenti se accanto c'è spazio per il banner, altrimenti distrugge il banner
	 */
	private void callBackADVFlipper(PublisherAdView adView) {
		// Measured widths are 0 until the views have been laid out.
		int containerWidth = containerToolbar.getMeasuredWidth();
		int barWidth = toolbar.getMeasuredWidth();
		int barWidthRelative = Utility.getViewWidthDPixel(this, adView);


		// Only the bottom banner unit is handled here; leaderboard ads leave the toolbar
		// untouched.
		if (adView.getAdUnitId().equals(this.adv_bottombar)) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
			if(orientation == Configuration.ORIENTATION_PORTRAIT && Utility.isXLargeScreen(this) && Utility.getViewWidthDPixel(this, adView) > 0) {
				// The toolbar is centred only if half the container exceeds the ad width plus half
				// the toolbar. With container 1200, toolbar 400 and ad 320, 600 > 520 and the
				// toolbar is centred. With an ad of 468, 600 > 668 fails and the ad is destroyed.
				if ((containerWidth / 2) > barWidthRelative + barWidth/2) {
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else {
					adView.destroy();
				}
			} else {
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			}

			toolbar.setLayoutParams(lp);
		}
	}

	/**
	 * Maps a 1-based page to a pager item using the context's current orientation, not the stored
	 * field. In landscape an odd 0-based index rounds up before halving: pages 1, 2, 3, 4, 5 give
	 * items 0, 1, 1, 2, 2, so page 1 stands alone and later pages pair as 2–3, 4–5.
	 */
	public static int getPositionFromRealPage(Context context, int real_page) {
		int position = real_page - 1;
		int currentorientation = context.getResources().getConfiguration().orientation;

		if (currentorientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((position % 2) == 1) {
				position = position + 1;
			}
			position = position / 2;
		}
		return position;
	}

	/**
	 * The orientation argument is the target orientation. Landscape uses the same halving as
	 * getPositionFromRealPage. Portrait maps spread n to index 2n−1, the first page of that
	 * spread: spread 2 (pages 4–5) becomes index 3. FlipperBookmark also uses this to turn a
	 * bookmark's 0-based page into a spread.
	 */
	public static int convertPosition(int position, int orientation) {
		/*
		 * Convert the position to the new orientation
		 * e.g. pos 2 landscape - flip - portrait = pos 3
		 * 		pos 3 portrait - flip - landscape = pos 2
		 */
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((position % 2) == 1) {
				position = position + 1;
			}
			position = position / 2;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			position = (position * 2) - 1;
		}
		return position;
	}

	/**
	 * The page is 1-based. In landscape an odd page is decremented before halving, so pages 4 and
	 * 5 both land on item 2. Java's % keeps the sign, so the -1 default skips that branch.
	 */
	public void gotoRealPage(int page) {
		DSLog.e(TAG, "gotoRealPage PAGE: " + page);
		int position = page;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			position--;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if ((position % 2) == 1) {
				position--;
			}
			position = position / 2;
		}
		viewPagerFlipper.setCurrentItem(position, true);
		
		// Analytics receives the pager item, not the page number.
		DSAnalyticsFirebase.numberCurrentPage(getBaseContext(), timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode(), String.valueOf(position));
	}

	@Override
	protected void onDestroy() {
		// Cleanup runs only when the activity is really finishing. During a rotation the
		// downloader keeps running, so the recreated activity can resume it in initFlipper.
		if (isFinishing()) {
			if (downloader != null) {
				downloader.interrupt();
			}
			if (progressDownload != null) {
				progressDownload.destroy();
			}
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the newsstand through Starter instead of simply finishing.
		Starter.apriEdicola(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARG_LOADING, loading);
		outState.putSerializable("timone", timone);
		outState.putInt("orientation", orientation);
		// The current item is saved in the old orientation's terms; initFlipper converts it if the
		// orientation has changed.
		outState.putInt("current_position", viewPagerFlipper.getCurrentItem());
		outState.putInt("count_pages", count_pages);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A nonzero saved swipe count that is a multiple of the floor interval shows the
		// leaderboard again after recreation. The interval must be non-zero because it is used as
		// a modulus.
		if (savedInstanceState.getInt("count_pages") % count_adv_floorportrait == 0 && savedInstanceState.getInt("count_pages") != 0) {
			if (adv_floorportrait != null && !Utility.isNormalScreen(this)) {
				showLeaderboard();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if (requestCode == Thumbnails.REQUEST_CODE) {
				int selected_page = intent.getIntExtra("selected_page", -1);
				// gotoRealPage treats the returned value as a 1-based page.
				gotoRealPage(selected_page);
			} else if (requestCode == 107) {
				int page = intent.getIntExtra("PAGE", -1);
				int articleID = intent.getIntExtra("ARTICLE_ID", -1);
				gotoRealPage(page);

				if(articleID != -1) {
					Intent articleIntent = new Intent(getApplicationContext(), Article.class);
					String pathSQLiteTimone = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));
					it.db.models.Article article = SQLiteTimoneHelper.loadArticle(pathSQLiteTimone, articleID);
					articleIntent.putExtra("article", article);
					articleIntent.putExtra("timone", timone);
					startActivity(articleIntent);
				}

			} else if (requestCode == 108) {
				int selected_page = intent.getIntExtra("selected_page", -1);
				gotoRealPage(selected_page);
			} else if (requestCode == 109) {
				String selected_page_text = intent.getStringExtra("selected_page");
				// Request 109 delivers the page as a string, so a non-numeric value throws
				// NumberFormatException.
				int selected_page = Integer.parseInt(selected_page_text);
				gotoRealPage(selected_page);
			} else if (requestCode == Starter.REQUEST_CODE) {
				loading = false;
				if (intent.getBooleanExtra("close_flipper", false)) {
					finish();
				} else {
					this.timone = (Timone)intent.getSerializableExtra("timone");

					int articleID = intent.getIntExtra("articleID", -1);

					if(this.timone != null) {
						initFlipper(null, articleID);
					}
				}
			}
		} else if (requestCode == Starter.REQUEST_CODE) {
			// Starter closed on an error without a timone, so there is no issue to show.
			finish();
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

	@Override
	public void onPageSelected(int position) {

		setTextCurrentPage();

		// Whatever surface the adapter holds as current is reset each time the page changes.
		if (adapterFlipper.getCurrent_surface() != null) {
			adapterFlipper.getCurrent_surface().resetSurface();
		}

	}

	/**
	 * Pages are shown 1-based with two digits. A landscape spread whose first real index is 1
	 * reads "02 / 03", while a single page at index 4 reads "05".
	 */
	private void setTextCurrentPage() {
		int realPosition = adapterFlipper.getRealPosition(viewPagerFlipper.getCurrentItem());
		String text = String.format("%02d", realPosition + 1);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!adapterFlipper.isSinglePage(realPosition, viewPagerFlipper.getCurrentItem())) {
				text += " / " + String.format("%02d", realPosition + 2);
			}
		}
		text_flipper.setText(text);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// SCROLL_STATE_IDLE means the pager has come to rest. Every settled scroll raises a counter
		// that is kept in the launching Intent's extras.
		if (state == ViewPager.SCROLL_STATE_IDLE){

			// The count lives in the Intent's extras and increments once per settled scroll. With
			// a floor interval of 3 and an interstitial interval of 5, leaderboards appear at 3,
			// 6, 9 and interstitials at 5, 10.
			int swipe_counter = getIntent().getIntExtra("SCROLLED_PAGES", 0)+1;

			getIntent().putExtra("SCROLLED_PAGES", swipe_counter);

			DSAnalyticsFirebase.numberCurrentPage(getBaseContext(), timone.getNewspaper().getCode(),
					timone.getEdition().getCode(), timone.getIssue().getCode(), String.valueOf(swipe_counter));

			if (adv_floorportrait != null && !Utility.isNormalScreen(this)) {
				if (swipe_counter % count_adv_floorportrait == 0) {
					showLeaderboard();
				}
			}
			if (adv_interstitial != null) {
				if (swipe_counter % count_adv_interstitial == 0) {
					// Reads the interstitial stored by showInterstitial's success callback and
					// shows it only once it has loaded. A new one is requested either way.
					if (GoogleAdv.getInterstitial().isLoaded()) {
						GoogleAdv.getInterstitial().show();
					}
					showInterstitial(); // Cerca una nuova interstizale
				}
			}

			// Mirrored into a field so onSaveInstanceState can store it.
			count_pages = swipe_counter;
		}
	}

	/**
	 * Loads the article row from the issue's SQLite file, which must contain articleID because
	 * article.getId() is read. The flipper then finishes, so it is not left beneath the article.
	 */
	public void openArticle(int articleID) {
		String pathSQLiteTimone = timone.getPathSQLite(timone.getPathFolderVersion(this));
		Intent articleIntent = new Intent(this, Article.class);
		it.db.models.Article article = SQLiteTimoneHelper.loadArticle(pathSQLiteTimone, articleID);
		articleIntent.putExtra("article", article);
		articleIntent.putExtra("timone", timone);
		DSAnalytics.aperturaArticolo(this, timone.getNewspaper().getCode(), timone.getEdition().getCode(), timone.getIssue().getCode(), String.valueOf(article.getId()));
		startActivity(articleIntent);
		Flipper.this.finish();
	}

	public void showProgressBar() {
		Log.i("Flipper", "action disabled");
		loadingView.setVisibility(View.VISIBLE);
		// FLAG_NOT_TOUCHABLE makes the window ignore all touches while the loading overlay is
		// visible. Touch stays blocked until hideProgressBar clears the flag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public void hideProgressBar() {
		Log.i("Flipper", "action enabled");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		loadingView.setVisibility(View.GONE);
	}

}
