/*
 * Shows an enrichment's web content in an embedded WebView with back, forward, reload and close
 * controls. onCreate reads the Enrichment from the intent and picks the URL, binds the views, then
 * calls loadUrl, which needs those views already bound. loadUrl configures the WebView, starts the
 * load, hides the view, and installs a client that toggles the progress bar, reveals the page and
 * refreshes the arrow buttons through reloadButtons after each page finishes. Closing by button or
 * back key goes through chiudiMaschera, which finishes with a slide-out transition.
 */
package it.taldalor.flipper.enrichments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.arricchimenti.Item;

public class ELink extends Activity {

    private static final String TAG = "ELink";

    private WebView webChild;
    private ProgressBar progress_webchild;
    private ImageView btn_prev, btn_forw, btn_reload, btn_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must put a serializable Enrichment under the key "enrichment"; it is cast and
        // used below without a null check.
        Enrichment enrichment = (Enrichment) getIntent().getSerializableExtra("enrichment");

        setContentView(R.layout.activity_elink);

        // With no items there is nothing to show; the return keeps the rest of onCreate from
        // running on a finishing activity.
        if (enrichment.getItems().size() == 0) {
            finish();
            return;
        }

        String url;
        // A LOCAL_SITE extra takes precedence over the items; otherwise only the first item's URL
        // is used and any further items are ignored.
        if (getIntent().hasExtra("LOCAL_SITE"))
            url = getIntent().getExtras().getString("LOCAL_SITE");
        else
            url = enrichment.getItems().get(0).getUrl();

        progress_webchild = (ProgressBar) findViewById(R.id.progress_webchild);
        webChild = (WebView) findViewById(R.id.webchild);
        btn_forw = (ImageView) findViewById(R.id.btn_forw);
        btn_prev = (ImageView) findViewById(R.id.btn_prev);
        btn_reload = (ImageView) findViewById(R.id.btn_reload);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        // For a null or empty URL nothing is loaded, and loadUrl never installs its page client or
        // the reload handler.
        if (url != null && !url.equals("")) {
            loadUrl(url);
            DSLog.e(TAG, "URL: " + url);
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.abc_fade_in);
                view.startAnimation(myFadeInAnimation);
                chiudiMaschera();
            }
        });

        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
    }

    private void loadUrl(final String url) {
        // All three views must be bound; if any is missing, nothing is configured or loaded.
        if (webChild != null && btn_reload != null && progress_webchild != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Keeps pages loaded from file URLs from reaching other origins; the setter only
                // exists from API 16, hence the version check.
                webChild.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            webChild.getSettings().setJavaScriptEnabled(true);
            // Wide viewport plus overview mode makes a desktop-width page start zoomed out to fit
            // the screen width.
            webChild.getSettings().setUseWideViewPort(true);
            webChild.getSettings().setLoadWithOverviewMode(true);
            webChild.getSettings().setBuiltInZoomControls(true);
            webChild.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // Anything that is not an http(s) address is treated as a local file path
            if (url.startsWith("http://"))
                webChild.loadUrl(url);
            else {
                if (url.startsWith("https://"))
                    webChild.loadUrl(url);
                else
                    webChild.loadUrl("file://" + url);
            }

            // The WebView stays hidden until onPageFinished shows it. Calling reloadButtons here
            // sets the arrows from the current history before any page has finished.
            webChild.setVisibility(View.GONE);
            reloadButtons(webChild);

            // Both callbacks post their UI work to the view's queue. Every navigation, including
            // back, forward and reload, passes through them, so the spinner and arrows follow each
            // page.
            webChild.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null progress bar is caught and logged instead of ending the
                            // activity.
                            try {
                                progress_webchild.setVisibility(View.VISIBLE);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                public void onPageFinished(WebView view, String url) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // After each finished page the view is shown and the arrows are
                                // recomputed from the new history. INVISIBLE hides the spinner but
                                // keeps its layout space.
                                view.setVisibility(View.VISIBLE);
                                reloadButtons(view);
                                progress_webchild.setVisibility(View.INVISIBLE);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    super.onPageFinished(view, url);
                }
            });

            // Reload fetches the current page again, so onPageStarted and onPageFinished run again
            // and toggle the spinner.
            btn_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
                    v.startAnimation(myFadeOutAnimation);
                    webChild.reload();
                }
            });
        }
    }

    /**
     * An enabled arrow has full alpha and its listener. A disabled one has half alpha and a null
     * listener, so taps do nothing. For example, on the first page canGoBack is false, so back is
     * dimmed; after following a link it becomes active.
     */
    private void reloadButtons(WebView web) {

        if (web.canGoBack()) {
            Utility.setAlpha(btn_prev, 1f);
            btn_prev.setOnClickListener(click_prev);
        } else {
            btn_prev.setOnClickListener(null);
            Utility.setAlpha(btn_prev, 0.5f);
        }


        if (web.canGoForward()) {
            Utility.setAlpha(btn_forw, 1f);
            btn_forw.setOnClickListener(click_forw);
        } else {
            Utility.setAlpha(btn_forw, 0.5f);
            btn_forw.setOnClickListener(null);
        }
    }

    /**
     * A single listener instance per direction, reattached by reloadButtons whenever that
     * direction becomes available.
     */
    private View.OnClickListener click_prev = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
            v.startAnimation(myFadeOutAnimation);
            webChild.goBack();
        }
    };

    private View.OnClickListener click_forw = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
            v.startAnimation(myFadeOutAnimation);
            webChild.goForward();
        }
    };

    /**
     * The back key closes the whole screen rather than stepping back through WebView history; the
     * previous arrow does that.
     */
    @Override
    public void onBackPressed() {
        chiudiMaschera();
    }

    private void chiudiMaschera() {
        // overridePendingTransition is called right after finish so the slide-out animation
        // applies to this exit.
        finish();
        overridePendingTransition(R.anim.move_out_left, R.anim.move_out_left);
    }
}
