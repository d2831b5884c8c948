/*
 * Wraps WebViewClient to report when a whole page load starts and ends, counting nested starts and
 * finishes. It calls onTimeout if the load has not finished within timeout ms. Subclasses
 * implement onTimeout and may extend the root callbacks, calling super to cancel the timer.
 */
package it.taldalor.flipper.Article;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class TimeoutWebViewClient extends WebViewClient {
	
    private final long timeout;
    private final Handler timeoutHandler = new Handler();
    private Runnable timeoutRunnable;

    private int loadingPagesCount;
    /**
     * Passed to onTimeout as its url argument instead of the page URL.
     */
    private String function;
    
    private View progressBar;

	public TimeoutWebViewClient(String function,View progressbar,long timeout) {
		this.function = function;
		progressBar = progressbar;

        this.timeout = timeout;
	}
	
	abstract protected void onTimeout(WebView view,String url, long timeout);

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Only the first start of a sequence arms the timer; nested frames only raise the count.
        if (loadingPagesCount++ == 0) {
            onRootPageStarted(view, function);
        }
        
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // A finish after an error has reset the count still ends the sequence, so the count does
        // not go below zero and the armed timer is cancelled.
        if (--loadingPagesCount <= 0) {
            loadingPagesCount = 0;
            onRootPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        loadingPagesCount = 0;
    }

    protected void onRootPageStarted(final WebView view, final String url) {
    	// A timeout of zero or less disables the timer.
    	if(timeout>0)
	        timeoutHandler.postDelayed(timeoutRunnable = new Runnable() {
	            @Override
	            public void run() {
	                onTimeout(view,url,timeout);
	            }
	        }, timeout);
    }

    protected void onRootPageFinished(WebView view, String url) {
        // Subclasses overriding this must call super, or the armed timer still fires.
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }
}
