/*
 * Shows one newspaper article in a full-screen activity. onCreate reads the article and its issue
 * descriptor from the intent and copies their fields into a Favorite. 300 ms later, loadWebView
 * renders that Favorite in a bundled HTML template by passing it as JSON to a JavaScript function.
 * The same Favorite feeds the favorite toggle, which reads and writes ConfigurationDB, and the
 * popup menu's Twitter, email and print actions. Several fields are static so loadWebView can run
 * without an instance, but they keep the values of the last activity created: timone, the progress
 * bar, the scroll view, and url_img, which loadWebView sets and saveFavorite reads.
 */
package it.taldalor.flipper.Article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.timone.Timone;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Article extends Activity {

	private static final String TAG = "Article";
	
	/**
	 * Deserialized from the "article" intent extra; supplies the id, the numbered text elements,
	 * the signature and the images.
	 */
	private it.db.models.Article article;
	/**
	 * Static and overwritten by each onCreate from the "timone" extra; loadWebView and
	 * saveFavorite build image URLs from its newspaper, issue and edition codes.
	 */
	private static Timone timone;
	
	private ConfigurationDB configurationDB;
	
	/**
	 * Built once in onCreate and shared by rendering, sharing and the favorite toggle; its
	 * inArchive flag matches the database only after reloadFavoriteBtn has run.
	 */
	private Favorite favorite = new Favorite();
	private TextView txt_data;
	private static final String OPS_JOURNAL = "Ops! Probabilmente non hai nessuna app che possa mandare delle email";
	private LinearLayout logo;
	private WebView article_webview;
	private View cover_container;
	private ImageView btn_favorite;
	private static ProgressBar progress_webArticle;
	private static View scrollWeb;
	/**
	 * Reset to null in onCreate and set only inside loadWebView's image loop, so saveFavorite
	 * treats a non-null value as proof that the loop ran over at least one image.
	 */
	private static String url_img;
	private ImageView btn_option;
	private RelativeLayout menu_popup;
	private LinearLayout article_btn_twitter,article_btn_mail,article_btn_stampa;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Both extras must be present, because a missing one leaves a null that fails on first
			// use further down.
			article = (it.db.models.Article) getIntent().getSerializableExtra("article");
			timone = (Timone) getIntent().getSerializableExtra("timone");
			configurationDB = new ConfigurationDB(getApplicationContext());
			
			setContentView(R.layout.activity_article);
			
			scrollWeb = findViewById(R.id.scrollWeb);
			progress_webArticle = (ProgressBar) findViewById(R.id.progress_webArticle);
			// SRC_IN tints the spinner drawable gray while keeping its shape.
			progress_webArticle.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			logo = (LinearLayout) findViewById(R.id.logo_edicola);
			article_webview = (WebView) findViewById(R.id.article_webview);
			btn_favorite = (ImageView) findViewById(R.id.btn_favorite);
			btn_option = (ImageView) findViewById(R.id.btn_option_menu);
			menu_popup = (RelativeLayout) findViewById(R.id.menu_popup);
			article_btn_twitter = (LinearLayout) findViewById(R.id.article_btn_twitter);
			article_btn_mail = (LinearLayout) findViewById(R.id.article_btn_mail);
			article_btn_stampa = (LinearLayout) findViewById(R.id.article_btn_stampa);
				
			// Cleared so that a value left in the static field by an earlier instance cannot open
			// the image branch of saveFavorite.
			url_img = null;

			// The entry animation plays only on first creation, not when the activity is recreated
			// from saved state.
			if(savedInstanceState == null){
				overridePendingTransition(R.anim.move_in_bottom,R.anim.move_in_bottom);
			}

			findViewById(R.id.btn_chiudi).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
					chiudi();
						
				}
			});

			btn_option.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isShown also reports false when an ancestor is hidden, and in that case a
					// tap shows the popup.
					if(menu_popup.isShown())
						menu_popup.setVisibility(View.GONE);
					else
						menu_popup.setVisibility(View.VISIBLE);
				}
			});

				// Kept hidden until the article JSON has been injected; the WebViewClient
				// callbacks in loadWebView make it visible again.
				article_webview.setVisibility(View.INVISIBLE);

				
				// Every getter chained here assumes timone has a newspaper, an edition and an
				// issue; if any part is null, onCreate throws.
				favorite.setPathDB(timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext())));
				favorite.setArticle_id(article.getId());
				favorite.setNewspaper(timone.getNewspaper().getCode());
				favorite.setNewspaper_description(timone.getNewspaper().getDescription());
				favorite.setEdition(timone.getEdition().getCode());
				favorite.setEdition_description(timone.getEdition().getDescription());
				favorite.setIssue(timone.getIssue().getCode());
				favorite.setIssue_description(timone.getIssue().getDescription());
				favorite.setVersion(timone.getVersion());
				// article elements: 1 = text, 2 = headline, 3 = subheading, 4 = subhead
				favorite.setHeadline(article.getElements().get(2));
				favorite.setSubheading(article.getElements().get(3));
				favorite.setText(article.getElements().get(1));

				favorite.setSubhead(article.getElements().get(4));
				favorite.setSignature(article.getSignature());
				// The displayed date is the raw issue code, which getShareUrl separately reformats
				// with dashes.
				favorite.setData(timone.getIssue().getCode());
				favorite.setImages(article.getImages());


			// Rendering and the analytics event run 300 ms after onCreate on the main thread; a
			// JSONException skips both and is only printed.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						loadWebView(article_webview,favorite);

						DSAnalyticsFirebase.aperturaArticolo(getBaseContext(),
								timone.getNewspaper().getCode(),
								timone.getEdition().getCode(),
								timone.getIssue().getCode(),
								article.getElements().get(2));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, 300);
						
			// Queries the database before any tap, so the icon starts in the right state and
			// favorite.inArchive is ready for saveFavorite.
			reloadFavoriteBtn();

			btn_favorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in));

					// The toggle runs 500 ms after the tap, on the main thread, once the fade-in
					// has started on the button.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							saveFavorite();
						}
					}, 500);
				}
			});
			
			handleMenuPopUp();
				
	}


	
	/**
	 * Wires the three popup entries, all of which read the Favorite filled in onCreate.
	 */
	public void handleMenuPopUp() {
		
		article_btn_twitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Twitter sharing is skipped silently when getShareTitle returns an empty string,
				// as when both headline and subheading are null.
				if(!TextUtils.isEmpty(getShareTitle(favorite))) {
					view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
					// The share link becomes the tweet text, and the separate url parameter is
					// left empty.
					shareTwitterWeb(Article.this, getShareUrl(favorite) + " via @examplenews","");
				}
				
			}
		});
		
		article_btn_mail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
				// Html.fromHtml turns the headline markup into plain text before the link is
				// appended after three newlines.
				String shareText = String.valueOf(Html.fromHtml(getShareTitle(favorite)));
				shareText += "\n\n\n" + getShareUrl(favorite);
				sendEmail("DA CAMBIARE IL SOGGETTO", shareText);
				
			}
		});
		
		article_btn_stampa.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {

				view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in));
				// Prints whatever the WebView currently shows, so the article content must already
				// have been injected.
				createWebPagePrint(article_webview);	
					
			}
		});
		
	}
	
	private ShareLinkContent shareFacebook(String artUrl){
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(artUrl))
				.build();
		return linkContent;
		
	}
	
	/**
	 * Opens the tweet-compose web intent with ACTION_VIEW, so whichever browser or app handles
	 * that URL receives it.
	 */
	public static void shareTwitterWeb(Activity activity, String content, String url) {

		String text;
		// Jsoup keeps only the text nodes, so for example "<b>Hi</b> there" becomes "Hi there".
		Document document = Jsoup.parse(content);
		text = document.text();
		String URL_SHARE;
		try {
			// Both parameters are form-encoded as UTF-8, so spaces become '+' and '&' becomes %26;
			// url must not be null.
			URL_SHARE = String.format("https://twitter.com/intent/tweet?text=%s&url=%s", 
							URLEncoder.encode(text == null ? "" : text, "UTF-8"),
							URLEncoder.encode(url, "UTF-8"));
			
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_SHARE)));
			DSLog.e(TAG,"URL_SHARE: "+URL_SHARE);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
/**
 * Keeps the first 100 characters and appends "...", so a 150-character text yields 103 characters,
 * and a null text yields "".
 */
@SuppressWarnings("unused")
private String getShareText(Favorite favorite) {
    String share_title = "";
    if (favorite.getText() != null) {
        if (favorite.getText().length() > 100)
            share_title = favorite.getText().substring(0, 100) + "...";
        else
            share_title = favorite.getText();
    }

    
    return share_title;
}

/**
 * The issue code needs at least 8 characters or substring throws. For example, "20190315" gives
 * "2019-03-15".
 */
private String getShareUrl(Favorite favorite) {
    String data = "";
    data = favorite.getIssue().substring(0, 4) + "-" + favorite.getIssue().substring(4, 6) + "-" + favorite.getIssue().substring(6);
    String share_url = "";
    // The result begins with the newspaper code and joins the remaining values as query
    // parameters, ending with the article id.
    share_url = favorite.getNewspaper() + "&edition=" + favorite.getEdition() + "&issue=" + favorite.getIssue() + "&issue_date=" + data + "&startpage=1&displaypage=2&articleId=" + favorite.getArticle_id();

    return share_url;
}

/**
 * Falls back to the subheading only when the headline is null, not when it is empty; returns ""
 * when both are null.
 */
private String getShareTitle(Favorite favorite) {
    String title = "";

    if (favorite.getHeadline() != null)
        title = favorite.getHeadline();
    else if (favorite.getSubheading() != null)
        title = favorite.getSubheading();

    return title;
}
	
	private void reloadFavoriteBtn(){
		// Caches the archive lookup on the Favorite; saveFavorite reads that flag to choose
		// between delete and insert.
		favorite.setInArchive(configurationDB.isFavoriteInArchive(favorite));

		boolean inArchive = favorite.isInArchive();

		if (inArchive) {
			btn_favorite.setImageResource(R.drawable.article_favorites_on);
		} else {
			btn_favorite.setImageResource(R.drawable.article_favorites_off);
		}	
	}
	
	/**
	 * Toggles according to the cached flag rather than a fresh query; the reloadFavoriteBtn call
	 * at the end re-queries so that flag and icon follow the database.
	 */
	private void saveFavorite(){
		boolean inArchive = favorite.isInArchive();

		if (inArchive) {
			configurationDB.deleteFavorite(favorite);
		} else {
			// Only the first image by index is stored, with its URL rebuilt in the same
			// host/newspaper/issue/edition order as in loadWebView. When the loop never ran or
			// that image is null, the favorite is inserted without an image path or caption.
			if(url_img != null && favorite.getImages().get(favorite.getImages().keyAt(0)) != null)
			{
				String pathImg = it.telnomex.rest.Params.host("https://cdn.example/_deploy/publisher/")+timone.getNewspaper().getCode()+
						"/"+timone.getIssue().getCode()+
						"/"+timone.getEdition().getCode()+
						"/"+favorite.getImages().get(favorite.getImages().keyAt(0)).getPath();
				
				favorite.setPathImage(pathImg);
				
				// A null caption is stored as an empty string.
				if(favorite.getImages().get(favorite.getImages().keyAt(0)).getCaption() == null)
					favorite.setCaption("");
				else
					favorite.setCaption(favorite.getImages().get(favorite.getImages().keyAt(0)).getCaption());
			}
		
			configurationDB.insertFavorite(favorite);
		}
		
		reloadFavoriteBtn();
	}
	
	private void sendEmail(String subject, String shareText) {
		// ACTION_SENDTO with a mailto: URI limits the matching apps to mail handlers; the
		// resolveActivity check below shows a toast instead of starting an intent nothing can
		// handle.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setType("text/plain");
		String uriText = "mailto:" + Uri.encode("");
		Uri uri = Uri.parse(uriText);
		intent.setData(uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Toast.makeText(this, OPS_JOURNAL, Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Loads the bundled template, then injects the article as JSON by calling setContent(...) from
	 * JavaScript once the page has loaded. The images are the favorite's own; it relies on the
	 * static timone, progress_webArticle and scrollWeb fields set in onCreate.
	 */
	public static void loadWebView(final WebView article_webview, final Favorite favorite) throws JSONException{
		
		WebSettings setting = article_webview.getSettings();
		// Uses cached resources whenever present, even stale ones, and goes to the network only
		// when nothing is cached.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setDomStorageEnabled(true);
		// JavaScript must be enabled for the later javascript:setContent(...) call to run.
		setting.setJavaScriptEnabled(true);
		setting.setUserAgentString("it.telnomex.corsportandr");
		
		final String fileLocation = "file:///android_asset/article_telnoMex/index.html";
        
		// loadUrl returns at once; the JSON built below reaches the page only through the client
		// callbacks after the template finishes loading.
		article_webview.loadUrl(fileLocation);
		article_webview.setBackgroundColor(Color.parseColor("#f1ecec"));
		
        //json article name
		JSONObject json_article = new JSONObject();

		article_webview.getResources().getDisplayMetrics();
		// Each field becomes an object with a single "content" key; JSONObject.put with a null
		// value drops the key, so a null headline gives an empty object.
		JSONObject title_element = new JSONObject();
		title_element.put("content",favorite.getHeadline());
		JSONObject sub_title_element = new JSONObject();
		sub_title_element.put("content",favorite.getSubheading());
		JSONObject text_element = new JSONObject();
		text_element.put("content",favorite.getText());
		JSONObject subhead_element = new JSONObject();
		subhead_element.put("content",favorite.getSubhead());
		JSONObject data_element = new JSONObject();
		data_element.put("content",favorite.getData());
		JSONObject signature_element = new JSONObject();
		signature_element.put("content",favorite.getSignature());
		JSONObject imageArticle = new JSONObject();
		JSONObject captionOfImageList = new JSONObject();
		// Image URLs are built from the favorite's images only when no single stored image path
		// exists. Otherwise the saved path and caption go in as entry "content0".
		if(favorite.getImages() != null && favorite.getPathImage() == null) {
			
			// Entries are numbered by position, not by key, so images with keys 5 and 9 become
			// "content0" and "content1". url_img ends up holding the last image's URL, or "" when
			// that image has no path.
			for(int i=0;i<favorite.getImages().size();i++) {
				
				int key = favorite.getImages().keyAt(i);
				it.db.models.Article.Image image = favorite.getImages().get(key);
				if(image.getPath() != null){
					url_img = it.telnomex.rest.Params.host("https://cdn.example/_deploy/publisher/")+timone.getNewspaper().getCode()+
						"/"+timone.getIssue().getCode()+
						"/"+timone.getEdition().getCode()+
						"/"+image.getPath();
				} else
					url_img = "";

				String caption = image.getCaption();
				
				imageArticle.put("content"+i,url_img);
				// A null caption leaves its "contentN" key absent from the caption object.
				captionOfImageList.put("content"+i, caption);
			}
		}else {
			// Also reached when images is null; then a null stored path leaves imageArticle empty.
			imageArticle.put("content0",favorite.getPathImage());
            captionOfImageList.put("content0", favorite.getCaption());
		}

		
		
        json_article.put("title", title_element);
        json_article.put("sub_title", sub_title_element);
        json_article.put("text", text_element);
        json_article.put("subhead", subhead_element);
        json_article.put("data", data_element);
        json_article.put("signature", signature_element);
        json_article.put("imageArticle", imageArticle);
		json_article.put("caption", captionOfImageList);

		// The progress bar is static, so this branch depends on an activity having run onCreate
		// first.
		if(progress_webArticle != null) {
			final String savedJs = "javascript:setContent(" + json_article.toString() + ")";
			
			// The JSON is injected when the root page finishes, which cancels the pending timer,
			// and by the timer itself if 2000 ms pass first.
			article_webview.setWebViewClient(new TimeoutWebViewClient(savedJs, progress_webArticle, 2000) {
				
				@Override
				protected void onTimeout(WebView view, String url, long timeout) {
                // url is the savedJs string here, because TimeoutWebViewClient hands its function
                // to onTimeout; stopLoading halts the current load before the script is loaded.
                view.stopLoading();
                view.loadUrl(url);
                progress_webArticle.setVisibility(View.GONE);
                article_webview.setVisibility(View.VISIBLE);
                scrollWeb.setVisibility(View.VISIBLE);
				}

				// A page that finishes in time gets the content the same way.
				@Override
				protected void onRootPageFinished(WebView view, String url) {
					super.onRootPageFinished(view, url);
					onTimeout(view, savedJs, 0);
				}
			});

		}else {


			// Without the progress bar, injection happens on every onPageFinished and no timeout
			// applies.
			article_webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					final String savedJs = "javascript:setContent(" + json_article.toString() + ")";
					view.loadUrl(savedJs);
					article_webview.setVisibility(View.VISIBLE);
					DSLog.e(TAG,savedJs);
				}
			});
		}

		article_webview.setWebChromeClient(new WebChromeClient());
	        
	        
		// Long presses are consumed by the listener below, so the WebView's own long-press
		// handling, such as text selection, does not run.
		article_webview.setLongClickable(false);
		
		article_webview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {return true;}
		});
	}

	public void createWebPagePrint(WebView webView) {

		// Below API 19 the print framework and createPrintDocumentAdapter are unavailable, so the
		// method returns without doing anything.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;

		getApplicationContext();
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

		PrintDocumentAdapter printAdapter = webView
				.createPrintDocumentAdapter();
		String jobName = getString(R.string.app_name) + " Document";
		PrintAttributes.Builder builder = new PrintAttributes.Builder();
		// Requests ISO A5 as the default media size for the job.
		builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
		PrintJob printJob = printManager.print(jobName, printAdapter,
				builder.build());

		if (printJob.isCompleted()) {
			Toast.makeText(getApplicationContext(), "completed", Toast.LENGTH_LONG).show();
		} else if (printJob.isFailed()) {
			Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_LONG).show();
		}

	}
	
	@Override
	public void onBackPressed() {
		// Back takes the same exit path as the close button, so the slide-out animation plays
		// there too.
		chiudi();
		
	}
	
	private void chiudi(){
		finish();
		// The exit transition must be overridden right after finish() to replace the default
		// animation.
		overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
	}

}
