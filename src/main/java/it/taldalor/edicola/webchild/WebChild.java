package it.taldalor.edicola.webchild;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import it.taldalor.edicola.R;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.response.KabotoResponse;

/**
 * Classe per la gestione del WebView
 */
public class WebChild {
    /**
     * Tag della classe
     */
    public static final String TAG = "WebChild";

    /**
     * Activity Host
     */
    private Activity activity;
    /**
     * WebView relativa alla navigazione interna
     */
    private WebView webChild;
    /**
     * Bottone per andare alla pagina precedente
     */
    private ImageView btn_prev;
    /**
     * Bottone per andare alla pagina successiva
     */
    private ImageView btn_forw;
    /**
     * Bottone per ricaricare la pagina
     */
    private ImageView btn_reload;
    /**
     * Barra di caricamento della pagina
     */
    private ProgressBar progress_webchild;

    /**
     * Costruttore con URL o Data della pagina da aprire nel WebView
     *
     * @param view   the view
     * @param url    the url
     * @param action the action
     * @param data   the data
     */
    public WebChild(View view, String url, String action, String data) {
        try {

            // Referenze le componenti grafiche
            activity = (Activity) view.getContext();
            progress_webchild = (ProgressBar) view.findViewById(R.id.progress_webchild);
            progress_webchild.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            webChild = (WebView) view.findViewById(R.id.webchild);
            btn_forw = (ImageView) view.findViewById(R.id.btn_forw);
            btn_prev = (ImageView) view.findViewById(R.id.btn_prev);
            btn_reload = (ImageView) view.findViewById(R.id.btn_reload);

            // URL wins over action, and action over data; an empty or null value falls through to
            // the next one, and if all are empty nothing is loaded.
            if (url != null && !url.equals("")) {
                loadUrl(url);
                DSLog.e(TAG, "URL: " + url);
            } else if (action != null && !action.equals("")) {
                DSLog.e(TAG, "ACTION: " + action);
                // The action is expected to hold at least three dot-separated parts and only the
                // third is sent to the service; fewer parts throw and end in the catch below.
                loadFromAction(action.split("\\.")[2]);
            } else if (data != null && !data.equals("")) {
                loadData(data);
                DSLog.e(TAG, "DATA: " + data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Carica l'url associato all'azione tramite api
     *
     * @param action the action
     */
    private void loadFromAction(final String action) {
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the network executor, so the WebView is only touched again through
                // runOnUiThread.
                KabotoResponse response = CallAPI.getServiceUrl(activity, action);
                // The page is loaded only when the first entry carries a non-null URL; any other
                // response, or none when the call fails, shows the error toast instead.
                if (response != null && response.getResult().getData() != null && response.getResult().getData().size() > 0 && response.getResult().getData().get(0).getUrl() != null) {
                    final String loadingUrl = response.getResult().getData().get(0).getUrl();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(loadingUrl);
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error loading page, check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Carica l'url inviato come parametro
     *
     * @param loadingUrl the loading url
     */
    private void loadUrl(String loadingUrl) {
        Log.v(TAG, "WEBCHILD URL: " + loadingUrl);
        // The page is not loaded if any of these views is missing from the layout, so nothing
        // happens instead of a crash.
        if (webChild == null || btn_reload == null || progress_webchild == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webChild.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webChild.loadUrl(loadingUrl);
        // The tag starts as true for each load, and again as each page starts (a reload or a link);
        // onReceivedError sets it to false so onPageFinished can tell a failed page from a good one.
        webChild.setTag(true);
        // The WebView stays hidden until onPageFinished decides whether the page may be shown.
        webChild.setVisibility(View.GONE);
        webChild.getSettings().setJavaScriptEnabled(true);
        webChild.getSettings().setDomStorageEnabled(true);
        webChild.getSettings().setUseWideViewPort(true);
        webChild.getSettings().setLoadWithOverviewMode(true);
        webChild.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webChild.getSettings().setDisplayZoomControls(false);
        }
        // Back and forward are refreshed now and again after each finished page, since history
        // changes only then.
        reloadButtons(webChild);
        webChild.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setTag(false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setTag(true);
                progress_webchild.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The tag must be a Boolean set before loading, otherwise this cast or unboxing
                // fails.
                if ((Boolean) view.getTag()) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                    Toast.makeText(view.getContext(), "Error, try again", Toast.LENGTH_SHORT).show();
                }
                reloadButtons(view);
                progress_webchild.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
                webChild.reload();
            }
        });

    }

    /**
     * Carica il contenuto html del view
     *
     * @param data the data
     */
    private void loadData(String data) {

        Log.v(TAG, "WEBCHILD DATA: " + data);
        if (webChild == null || btn_reload == null || progress_webchild == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webChild.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Unlike loadUrl, this renders the HTML string with the text/html MIME type; it is passed in
        // base64, so a '%' or '#' in it is not read as URL encoding.
        webChild.loadData(Base64.encodeToString(data.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        webChild.setTag(true);
        webChild.setVisibility(View.GONE);
        webChild.getSettings().setJavaScriptEnabled(true);
        webChild.getSettings().setDomStorageEnabled(true);
        webChild.getSettings().setUseWideViewPort(true);
        webChild.getSettings().setLoadWithOverviewMode(true);
        webChild.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webChild.getSettings().setDisplayZoomControls(false);
        }
        reloadButtons(webChild);
        webChild.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setTag(false);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.setTag(true);
                progress_webchild.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if ((Boolean) view.getTag()) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.INVISIBLE);
                    Toast.makeText(view.getContext(), "Error, try again", Toast.LENGTH_SHORT).show();
                }
                reloadButtons(view);
                progress_webchild.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }
        });
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
                webChild.reload();
            }
        });
    }

    /**
     * Listener del Bottone per la pagina precedente nel WebView
     */
    private View.OnClickListener click_prev = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
            webChild.goBack();
        }
    };
    /**
     * Listener del Bottone per la pagina successiva nel WebView
     */
    private View.OnClickListener click_forw = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.abc_fade_out));
            webChild.goForward();
        }
    };

    /**
     * Ricarica i bottoni in relazione alla View passata come parametro
     *
     * @param webChild the web child
     */
    private void reloadButtons(WebView webChild) {
        // A disabled button gets no listener and half opacity, so taps do nothing while it has no
        // history in that direction.
        if (webChild.canGoBack()) {
            Utility.setAlpha(btn_prev, 1f);
            btn_prev.setOnClickListener(click_prev);
        } else {
            btn_prev.setOnClickListener(null);
            Utility.setAlpha(btn_prev, 0.5f);
        }
        if (webChild.canGoForward()) {
            Utility.setAlpha(btn_forw, 1f);
            btn_forw.setOnClickListener(click_forw);
        } else {
            Utility.setAlpha(btn_forw, 0.5f);
            btn_forw.setOnClickListener(null);
        }
    }

}
