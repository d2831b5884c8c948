/*
 * Robolectric tests cover web content shown from the container. A drawer item whose action names a
 * service either loads that service's page in a WebChildFragment or sends an ACTION_VIEW intent.
 * Raw HTML reaches the WebView base64-encoded, and an unknown or missing service shows a
 * load-error toast. WebChildActivity loads its url extra and closes. The shadow WebView loads
 * nothing, so the first test fires the WebViewClient's start, finish and error callbacks itself to
 * check visibility and toasts.
 */
package it.taldalor.edicola.webchild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import backend.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ContainerRun;
import it.taldalor.edicola.main.EdicolaContainer;
import it.telnomex.rest.model.menu.MenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class WebChildTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * Base URL of the service pages. backend.host must be set as a system property, otherwise the
     * string begins with "null".
     */
    private static final String PAGES = System.getProperty("backend.host") + "/_deploy/content/pages/";
    /**
     * The toast text that must appear when a page cannot be loaded, compared exactly.
     */
    private static final String LOAD_ERROR = "Error loading page, check your internet connection";

    /**
     * Clicks the first drawer entry that is a MenuItem with the given action. Entries of other
     * types are skipped, and the test fails if nothing matches.
     */
    private static void clickDrawerItem(EdicolaContainer c, String action) {
        ListView list = c.findViewById(R.id.drawer_list);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            Object item = list.getAdapter().getItem(p);
            if (item instanceof MenuItem && action.equals(((MenuItem) item).getAction())) {
                // The view passed is null and the position is also used as the id.
                list.performItemClick(null, p, p);
                return;
            }
        }
        fail("no drawer item " + action);
    }

    /**
     * Returns the WebView of the first WebChildFragment that has a view, or null while there is
     * none. It accepts any FragmentActivity, so both the container and WebChildActivity use it.
     */
    private static WebView webView(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebChildFragment && f.getView() != null) return f.getView().findViewById(R.id.webchild);
        }
        return null;
    }

    @Test
    public void webviewItemShowsTheServicePageOnceLoaded() throws Exception {
        EdicolaContainer c = ContainerRun.start();
        clickDrawerItem(c, "open.webview.info");
        // webView(c) is looked up again on each poll because it is null until the fragment has a
        // view.
        ContainerRun.until(() -> webView(c) != null && shadowOf(webView(c)).getLastLoadedUrl() != null);
        WebView web = webView(c);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGES + "info.html", shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The view stays hidden while the page loads, and only onPageFinished makes it visible.
        assertEquals(View.GONE, web.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, PAGES + "info.html");
        assertEquals(View.VISIBLE, web.getVisibility());

        // The reload and back buttons sit in the WebView's parent layout.
        View page = (View) web.getParent();
        page.findViewById(R.id.btn_reload).performClick();
        assertEquals(1, shadow.getReloadInvocations());
        shadow.setCanGoBack(true); // a link followed inside the page
        // A second page finishes after canGoBack became true, so the back button then leads to
        // goBack.
        shadow.getWebViewClient().onPageFinished(web, PAGES + "store.html");
        page.findViewById(R.id.btn_prev).performClick();
        assertEquals(1, shadow.getGoBackInvocations());

        // An error reported before the finish must make the finish hide the view as INVISIBLE, not
        // GONE, and show a toast instead of the page.
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", PAGES + "store.html");
        shadow.getWebViewClient().onPageFinished(web, PAGES + "store.html");
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals("Error, try again", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset(); // the reload after the failure loads fine
        // onPageStarted clears the earlier error, so the next finish shows the page with no toast.
        shadow.getWebViewClient().onPageStarted(web, PAGES + "store.html", null);
        shadow.getWebViewClient().onPageFinished(web, PAGES + "store.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void htmlDataReachesThePageWhole() throws Exception {
        EdicolaContainer c = ContainerRun.start();
        // The HTML holds quotes, '%' and '#', characters that plain loadData can misread, so the
        // check is that the data decodes back to exactly this string.
        String html = "<p style=\"width:100%\"><a href=\"#nota\">Nota 1</a></p>";
        // This overload is given HTML rather than a service action, and it loads data instead of a
        // URL.
        c.apriWebChild(html, false, true);
        ContainerRun.until(() -> webView(c) != null && shadowOf(webView(c)).getLastLoadData() != null);
        ShadowWebView.LoadData loaded = shadowOf(webView(c)).getLastLoadData();
        assertEquals("base64", loaded.encoding);
        // Decoding with Base64.DEFAULT and UTF-8 must return the input unchanged.
        assertEquals(html, new String(Base64.decode(loaded.data, Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void browserItemSendsTheViewIntent() throws Exception {
        EdicolaContainer c = ContainerRun.start();
        // Cleared so that the intent read below is the one this click sends, and not one left over
        // from start-up.
        shadowOf(c).clearNextStartedActivities();
        clickDrawerItem(c, "open.browser.store");
        ContainerRun.until(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PAGES + "store.html"), view.getData());
    }

    @Test
    public void unknownServiceOrNoServicePartShowsTheToast() throws Exception {
        EdicolaContainer c = ContainerRun.start();
        // A browser action naming no known service shows the toast instead of sending an intent.
        c.apriBrowser("open.browser.nope");
        ContainerRun.until(() -> LOAD_ERROR.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        c.apriWebChild("open.webview.nope");
        ContainerRun.until(() -> LOAD_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // The fragment exists, since shadowOf(webView(c)) would otherwise throw, but it never
        // loaded a URL.
        assertEquals(null, shadowOf(webView(c)).getLastLoadedUrl());

        ShadowToast.reset();
        // An action with nothing after "open.webview" also gets the toast.
        c.apriWebChild("open.webview");
        ContainerRun.until(() -> LOAD_ERROR.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webChildActivityLoadsTheUrlHandedInAndCloses() {
        // WebChildActivity takes its page from the "url" extra.
        Intent i = new Intent().putExtra("url", PAGES + "promo.html");
        WebChildActivity a = Robolectric.buildActivity(WebChildActivity.class, i).setup().get();
        // The main looper is run idle before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGES + "promo.html", shadowOf(webView(a)).getLastLoadedUrl());
        a.findViewById(R.id.btn_close).performClick();
        assertTrue(a.isFinishing());
    }
}
