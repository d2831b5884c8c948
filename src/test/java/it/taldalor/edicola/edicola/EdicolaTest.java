/*
 * Drives the tablet newsstand under Robolectric. Each test first runs the splash loader with
 * load(), then builds the container with start(). It then checks what the left newspaper list, the
 * right edition list and the cover pager show, and what a tap starts. The static helpers load,
 * start, idle, started and drawer are imported by the phone-form tests too. They depend on the
 * main looper being idled by hand after each click so that posted work runs, and load and started
 * also sleep in real time so background threads can finish.
 */
package it.taldalor.edicola.edicola;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendRule;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.pager.EdicolaPagerAdapter;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.main.SplashScreen;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.model.menu.MenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric resolves resources for an extra-large landscape screen, the configuration in which
 * these tests find the two lists and the pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class EdicolaTest {

    /**
     * JUnit builds a new instance of the class for each test method, so each test runs under its
     * own rule instance.
     */
    @Rule public BackendRule backend = new BackendRule();

    /** Loads newsstand, link stores, menu and services from the stand-in through the splash's own loader. */
    public static ApplicationDS load() throws Exception {
        // Only create() is called on the splash; loading is triggered by calling run() directly
        // rather than through further lifecycle steps.
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).create().get();
        s.run();
        ApplicationDS app = (ApplicationDS) s.getApplication();
        // Polls up to 200 times at 50 ms, about ten seconds, and takes a non-null service map as
        // the sign that loading finished; the assert turns a timeout into a clear failure instead
        // of a later null.
        for (int i = 0; i < 200 && app.getServiceMap() == null; i++) Thread.sleep(50);
        assertNotNull(app.getServiceMap());
        return app;
    }

    public static EdicolaContainer start() {
        // setup() takes the activity through create, start and resume, then idle runs posted work
        // so fragments and lists are laid out before callers read their child views.
        EdicolaContainer c = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        idle();
        return c;
    }

    public static void idle() {
        // Runs every task currently due on the paused main looper; clicks and delivered results
        // only show in the UI after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the activity has started another one (after background calls). */
    public static Intent started(Activity a) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about five seconds; each round sleeps so background threads
        // progress, then idles so their posted callbacks run. peek leaves the intent recorded, and
        // getNextStartedActivity then consumes it, returning null on timeout.
        for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
            Thread.sleep(25);
            idle();
        }
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps the first drawer row with the given action. */
    public static void drawer(EdicolaContainer c, String action) {
        ListView drawer = c.findViewById(R.id.drawer_list);
        // Position 0 is skipped; in the phone layout it is the username header rather than an
        // action row.
        for (int p = 1; p < drawer.getCount(); p++) {
            if (action.equals(((MenuItem) drawer.getItemAtPosition(p)).getAction())) {
                drawer.performItemClick(null, p, p);
                idle();
                return;
            }
        }
        // When no row carries the action, the test fails with the action as message.
        fail(action);
    }

    private static TextView row(RecyclerView list, int row) {
        // getChildAt counts only attached child views, so indices here are on-screen rows and hold
        // only while the list fits the screen.
        return list.getChildAt(row).findViewById(R.id.item_text);
    }

    private static EdicolaPagerAdapter pager(EdicolaContainer c) {
        // Casts to the app's adapter to read getCurrentIssueIndex and getCurrentEditionIndex, the
        // selected newspaper and edition.
        return (EdicolaPagerAdapter) ((ViewPager) c.findViewById(R.id.edicola_pager)).getAdapter();
    }

    @Test
    public void tabletShowsNewspapersAndSwitchesEdition() throws Exception {
        load();
        EdicolaContainer c = start();
        RecyclerView left = c.findViewById(R.id.list_view);
        // Three rows: two newspapers followed by one link store, as linkStoreOpensMagazine checks.
        assertEquals(3, left.getChildCount());
        assertEquals("Sport Quotidiano", row(left, 0).getText().toString());
        assertEquals("Cronaca del Mattino", row(left, 1).getText().toString());
        RecyclerView right = c.findViewById(R.id.right_list_view);
        assertEquals("Nazionale", row(right, 0).getText().toString());
        assertEquals("Roma", row(right, 1).getText().toString());
        ViewPager pager = c.findViewById(R.id.edicola_pager);
        assertEquals("Venerdì 5 gennaio 2024", ((TextView) pager.getChildAt(0).findViewById(R.id.text_edizione_pager)).getText().toString());

        // the cover asks the container for the issue shown (a free one: the flipper opens)
        pager.getChildAt(0).findViewById(R.id.itempager_img_cover).performClick();
        // started waits because the cover tap goes through background work before the flipper
        // starts; SQ, NAZ and 20240105 are the first newspaper, its first edition and the issue
        // whose date the cover shows.
        Intent flipper = started(c);
        assertEquals("SQ", flipper.getStringExtra("newspaper"));
        assertEquals("NAZ", flipper.getStringExtra("edition"));
        assertEquals("20240105", flipper.getStringExtra("issue"));

        // Tapping the second edition row moves the edition index to 1 and turns that row red, the
        // highlight color.
        right.getChildAt(1).performClick();
        idle();
        assertEquals(1, pager(c).getCurrentEditionIndex());
        assertEquals(Color.RED, row(right, 1).getCurrentTextColor());

        left.getChildAt(1).performClick();
        idle();
        // The right list is looked up again after the newspaper switch and now lists the second
        // newspaper's editions, Milano and Torino; the edition index restarts at 0.
        right = c.findViewById(R.id.right_list_view);
        assertEquals(1, pager(c).getCurrentIssueIndex());
        assertEquals(0, pager(c).getCurrentEditionIndex());
        assertEquals("Milano", row(right, 0).getText().toString());
        assertEquals("Torino", row(right, 1).getText().toString());

        // the drawer's open.newspaper opens the phone newsstand, which the tablet form also holds
        drawer(c, "open.newspaper");
        // The phone fragment does not take over the tablet selection: it shows Nazionale, the
        // first newspaper's first edition, though Cronaca del Mattino was selected.
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof SEdicola);
        assertEquals("Nazionale", ((TextView) c.findViewById(R.id.selected_edizione)).getText().toString());
    }

    @Test
    public void linkStoreOpensMagazine() throws Exception {
        load();
        EdicolaContainer c = start();
        RecyclerView left = c.findViewById(R.id.list_view);
        // link stores follow the newspapers, marked as store
        assertEquals("Cronaca Magazine", row(left, 2).getText().toString());
        // img_store is GONE on a newspaper row and VISIBLE on the store row.
        assertEquals(View.GONE, left.getChildAt(1).findViewById(R.id.img_store).getVisibility());
        assertEquals(View.VISIBLE, left.getChildAt(2).findViewById(R.id.img_store).getVisibility());
        // Selecting the second newspaper first prepares the later check that the highlight returns
        // to it; the store tap then leaves the issue index at 1.
        left.getChildAt(1).performClick();
        idle();
        left.getChildAt(2).performClick();
        idle();
        assertEquals(1, pager(c).getCurrentIssueIndex());
        // The store entry starts Magazine for a result, so the container is told when that page
        // closes.
        ShadowActivity.IntentForResult sent = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Magazine.class.getName(), sent.intent.getComponent().getClassName());

        // Magazine is built from the very intent the newsstand sent, so its title and description
        // come from what the newsstand put there.
        Magazine m = Robolectric.buildActivity(Magazine.class, sent.intent).setup().get();
        assertEquals("Cronaca Magazine", ((TextView) m.findViewById(R.id.txt_titolo)).getText().toString());
        assertEquals("Il settimanale della Cronaca del Mattino", ((TextView) m.findViewById(R.id.txt_descrizione)).getText().toString());
        m.findViewById(R.id.btn_googleplay).performClick();
        Intent store = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Without the app installed, the button opens a view intent on the store page built from
        // backend.host with the package as id, then finishes with RESULT_OK.
        assertEquals(Uri.parse(System.getProperty("backend.host") + "/_deploy/content/pages/store.html?id=it.example.cronacamagazine"), store.getData());
        assertTrue(m.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());

        // with the app installed the button launches it
        String pkg = "it.example.cronacamagazine";
        // A main activity with a MAIN/LAUNCHER filter makes the package resolvable; a new Magazine
        // is built because the first one already finished.
        ShadowPackageManager pm = shadowOf(m.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        Magazine installed = Robolectric.buildActivity(Magazine.class, sent.intent).setup().get();
        installed.findViewById(R.id.btn_googleplay).performClick();
        assertEquals(main, shadowOf(installed).getNextStartedActivity().getComponent());

        // back on the newsstand the highlight returns from the store entry to the newspaper shown
        shadowOf(c).receiveResult(sent.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(Color.RED, row(left, 1).getCurrentTextColor());
        assertNotEquals(Color.RED, row(left, 2).getCurrentTextColor());
    }

    @Test
    public void firstEditionIsTheHighlightedOneWhenNoneIsLast() throws Exception {
        // The model lists held by ApplicationDS are edited after load and before start, so the
        // container reads the changed data.
        ApplicationDS app = load();
        List<Edition> sq = app.getEdicolaItems().get(0).getEditions();
        // With no edition marked as last, highlighted_edition chooses the start edition by code:
        // ROM is index 1.
        sq.get(0).setLast_edition(false);
        app.getServiceMap().put("highlighted_edition", "ROM");
        EdicolaContainer c = start();
        assertEquals(1, pager(c).getCurrentEditionIndex());
        assertEquals(Color.RED, row((RecyclerView) c.findViewById(R.id.right_list_view), 1).getCurrentTextColor());

        // another newspaper starts at its first edition, and the right list marks that one
        ((RecyclerView) c.findViewById(R.id.list_view)).getChildAt(1).performClick();
        idle();
        // The second newspaper, whose editions are Milano and Torino, starts at index 0.
        assertEquals(0, pager(c).getCurrentEditionIndex());
        assertEquals(Color.RED, row((RecyclerView) c.findViewById(R.id.right_list_view), 0).getCurrentTextColor());

        // an empty key picks the first edition (the logo reopens the newsstand)
        app.getServiceMap().put("highlighted_edition", "");
        // The logo rebuilds the newsstand and rereads the service map; an empty key, a missing key
        // and a null map each give edition 0 without an exception.
        c.findViewById(R.id.btn_logo).performClick();
        idle();
        assertEquals(0, pager(c).getCurrentEditionIndex());

        // so do no key and no service map at all
        app.getServiceMap().remove("highlighted_edition");
        c.findViewById(R.id.btn_logo).performClick();
        idle();
        assertEquals(0, pager(c).getCurrentEditionIndex());
        app.setServiceMap(null);
        c.findViewById(R.id.btn_logo).performClick();
        idle();
        assertEquals(0, pager(c).getCurrentEditionIndex());
    }

    @Test
    public void itemWithoutEditionsShowsAnEmptyPageAndTheListPassesIt() throws Exception {
        ApplicationDS app = load();
        // An item with an empty editions list is inserted at position 0, moving the real
        // newspapers down by one in the data.
        NewsstandItem none = new NewsstandItem(); // none of its editions passed edition_check_auth
        none.setEditions(new ArrayList<Edition>());
        app.getEdicolaItems().add(0, none);
        EdicolaContainer c = start();
        ViewPager pager = c.findViewById(R.id.edicola_pager);
        assertEquals("", ((TextView) pager.getChildAt(0).findViewById(R.id.text_edizione_pager)).getText().toString());
        pager.getChildAt(0).findViewById(R.id.itempager_img_cover).performClick(); // opens nothing

        RecyclerView left = c.findViewById(R.id.list_view);
        // The list skips the empty item, so row 1 is still Cronaca del Mattino, but the pager
        // keeps it as page 0: the same newspaper is issue index 2.
        assertEquals("Cronaca del Mattino", row(left, 1).getText().toString());
        left.getChildAt(1).performClick();
        idle();
        assertEquals(2, pager(c).getCurrentIssueIndex());
        assertEquals("Milano", row((RecyclerView) c.findViewById(R.id.right_list_view), 0).getText().toString());
    }

    @Test
    public void promoStripOpensLinksAsItsUrlSays() throws Exception {
        ApplicationDS app = load();
        EdicolaContainer c = start();
        WebView promo = c.findViewById(R.id.webview_promo_html);
        // The promo URL is expected to carry ?view=browser, which sends tapped links to an
        // external view intent.
        String url = app.getServiceMap().get("adv_promo2");
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals(url, shadowOf(promo).getLastLoadedUrl());
        String link = System.getProperty("backend.host") + "/_deploy/content/pages/link.html";
        // Calling the client's shouldOverrideUrlLoading directly acts as a tapped link; true means
        // the web view does not load it, and an ACTION_VIEW intent on the link is started instead.
        assertTrue(shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, link));
        Intent browser = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(link), browser.getData());

        // without view=browser the link opens in the app's web page
        app.getServiceMap().put("adv_promo2", url.replace("?view=browser", ""));
        c.findViewById(R.id.btn_logo).performClick();
        idle();
        promo = c.findViewById(R.id.webview_promo_html);
        shadowOf(promo).getWebViewClient().shouldOverrideUrlLoading(promo, link);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(350));
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof WebChildFragment);
        // On this path no activity start is recorded.
        assertNull(shadowOf(c).getNextStartedActivity());
    }
}
