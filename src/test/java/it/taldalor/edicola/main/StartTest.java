/*
 * Drives the launch against the backend BackendRule provides. avvia runs SplashScreen until it
 * starts an intent, then builds EdicolaContainer from that same intent. The helpers schermo, menu
 * and tocca read the current fragment, find the drawer list and click a drawer row by its action;
 * they are package-visible and also used by OfflineStartTest. The tests cover the phone and tablet
 * menus, stored credentials that are cleared or restored from the device status, each drawer
 * action, loss and return of the network, a reload after time in the background, and the double
 * back press that exits.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendRule;

import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.memoriaoccupata.MemoriaOccupata;
import it.taldalor.edicola.preferiti.Preferiti;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.model.menu.MenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The launch path against the backend stand-in: splash loading, then the container with its drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class StartTest {

    /**
     * The rule runs around each test, so each launch below talks to a running backend.
     */
    @Rule public BackendRule backend = new BackendRule();

    /** Runs the splash as the launcher does until it hands over, then starts the container it asked for. */
    static ActivityController<EdicolaContainer> avvia() throws InterruptedException {
        // setup() takes the splash through create, start and resume, as a launcher start does.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Each round sleeps 20 ms of real time so background threads can progress, then runs 100
        // ms of queued and delayed main-thread work. That gives at most about 6 s of wall time and
        // 30 s of looper time before giving up.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash never left", next);
        assertTrue(splash.isFinishing());
        // The container is built with the exact intent the splash started, so any extras it put
        // there reach the container.
        ActivityController<EdicolaContainer> c = Robolectric.buildActivity(EdicolaContainer.class, next).setup();
        // Lets the container's first fragment transaction and drawer setup run before callers
        // inspect it.
        idle(400);
        return c;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The fragment in container_fragment is whatever screen the container currently shows.
     */
    static Fragment schermo(EdicolaContainer c) {
        return c.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    /** The container's drawer list (the archive screen reuses the id for its own list). */
    static ListView menu(EdicolaContainer c) {
        // Takes the drawer layout's last child, so this depends on the menu list being added last.
        // PreferitiTest.menuList searches by id instead.
        ViewGroup drawer = c.findViewById(R.id.drawer_layout);
        return (ListView) drawer.getChildAt(drawer.getChildCount() - 1);
    }

    /** Clicks the drawer row with this action, as a tap on the list does. */
    static void tocca(EdicolaContainer c, String action) {
        ListView list = menu(c);
        // getCount includes header views; a header's item fails the instanceof check and is
        // skipped.
        for (int pos = 0; pos < list.getCount(); pos++) {
            Object o = list.getItemAtPosition(pos);
            if (o instanceof MenuItem && action.equals(((MenuItem) o).getAction())) {
                // A fresh row view comes from the list's adapter at the same position, so header
                // offsets stay consistent with performItemClick. The position doubles as the id.
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
                // Commits the fragment transaction the click started, so schermo returns the new
                // screen.
                idle(400);
                return;
            }
        }
        // An action with no matching row fails the calling test at once.
        throw new AssertionError("no row " + action);
    }

    @Test
    public void phoneStartReachesNewsstandWithDrawer() throws Exception {
        EdicolaContainer c = avvia().get();
        assertFalse(c.applicationDS.isApplicationOffline());
        assertTrue(schermo(c) instanceof SEdicola);
        ListView list = menu(c);
        // Online on a phone, the drawer has exactly one header view, which holds the username
        // text.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Effettuare il login nella pagina di profilo",
                ((TextView) c.findViewById(R.id.text_username)).getText().toString());
        // phone section: header, one row per newsstand numbered from 0, the link store after them
        List<MenuItem> menu = c.applicationDS.getMenuItems();
        assertEquals("Edicola", menu.get(0).getName());
        assertEquals("Sport Quotidiano", menu.get(1).getName());
        assertEquals(0, menu.get(1).getOrder());
        assertEquals(1, menu.get(2).getOrder());
        assertEquals("Cronaca Magazine", menu.get(3).getName());
        assertEquals("menu_icon_appstore", menu.get(3).getIcon());
        assertEquals(2, menu.get(3).getOrder());
        assertEquals("Sfoglia", menu.get(4).getName());
        // the level-2 row stays hidden while signed out
        assertEquals(menu.size() - 1, list.getCount() - 1);
    }

    @Test
    public void newsstandKeepsCheckedEditionsAndAddsStoresOnPhones() throws Exception {
        EdicolaContainer c = avvia().get();
        // The phone list has three newsstand items; index 1 is the newspaper checked below, and
        // index 2 is the added link store.
        List<NewsstandItem> items = c.applicationDS.getEdicolaItems();
        assertEquals(3, items.size());
        // Only editions with edition_check_auth set survive, and each one's first issue belongs to
        // newspaper CM.
        for (Edition e : items.get(1).getEditions()) {
            assertTrue(e.getEdition_check_auth());
            assertEquals("CM", e.getIssues().get(0).getNewspaper());
        }
        assertEquals(2, items.get(1).getEditions().size()); // GE is not checked
        NewsstandItem store = items.get(2);
        assertEquals("link_store", store.getTypeName());
        // The store item's first issue uses link_store as its edition, and its id is the package
        // id of the first link store.
        assertEquals("link_store", store.getEditions().get(0).getIssues().get(0).getEdition());
        assertEquals(c.applicationDS.getLinkStore().get(0).getPackageIdStore(),
                store.getEditions().get(0).getIssues().get(0).getId());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletStartReachesEdicolaWithoutStoreEntries() throws Exception {
        EdicolaContainer c = avvia().get();
        assertTrue(schermo(c) instanceof Edicola);
        // On the tablet only two newsstand items remain, because no store item is added, and the
        // menu begins with Sfoglia.
        assertEquals(2, c.applicationDS.getEdicolaItems().size());
        assertEquals("Sfoglia", c.applicationDS.getMenuItems().get(0).getName());
        assertNotNull(c.applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName()));
        // Leaving for the favourites and coming back through open.home must rebuild the Edicola
        // screen.
        tocca(c, "open.preferiti");
        tocca(c, "open.home");
        assertTrue(schermo(c) instanceof Edicola);
    }

    @Test
    public void splashClosedBeforeItsLoaderStartsStillLoadsWithoutCrashing() throws Exception {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash is closed before its delayed loader runs, yet the loop below must still see
        // it start the container.
        splash.pause().stop().destroy(); // within the two seconds before the loader starts
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            idle(100);
            next = shadowOf(splash.get()).getNextStartedActivity();
        }
        // A missing intent leaves next null, so this line fails the test.
        assertEquals(EdicolaContainer.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deviceStatusDecidesCredentialsAndMenuLevel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Credentials left over from an earlier session must all be cleared by a start whose
        // device status is empty.
        AppSettings.setToken(ctx, "scaduto");
        AppSettings.setUsername(ctx, "vecchio@example.com");
        AppSettings.setUserID(ctx, "0009");
        ActivityController<EdicolaContainer> first = avvia();
        assertNull(AppSettings.getToken(ctx));
        assertNull(AppSettings.getUsername(ctx));
        assertNull(AppSettings.getUserID(ctx));
        assertNull(AppSettings.getDeviceStatus(ctx));
        // The first container is torn down so the second launch starts from the restored state
        // alone.
        first.pause().stop().destroy();

        // a device bound to an account: the status brings back its user, the drawer shows it
        AppSettings.setToken(ctx, CallAPI.getLogin(ctx, "{\"UID\":\"0001-mario\"}").getResult().getData().getToken());
        assertEquals("OK", CallAPI.getBindDevice(ctx, "mario").getStatus());
        EdicolaContainer c = avvia().get();
        assertEquals("mario.rossi@example.com", AppSettings.getUsername(ctx));
        assertEquals("mario.rossi@example.com", ((TextView) c.findViewById(R.id.text_username)).getText().toString());
        ListView list = menu(c);
        // Signed in, each menu item gets a row, including the level-2 row hidden while signed out.
        assertEquals(c.applicationDS.getMenuItems().size(), list.getCount() - 1);
    }

    @Test
    public void everyDrawerActionReachesItsHandler() throws Exception {
        EdicolaContainer c = avvia().get();
        tocca(c, "open.arretrati");
        assertEquals(ArchivioArretratiAdapter.Type.ARCHIVE_ONLINE, schermo(c).getArguments().get("TYPE"));
        tocca(c, "open.archivio");
        assertEquals(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, schermo(c).getArguments().get("TYPE"));
        tocca(c, "open.preferiti");
        assertTrue(schermo(c) instanceof Preferiti);
        tocca(c, "open.memoria");
        assertTrue(schermo(c) instanceof MemoriaOccupata);
        tocca(c, "open.webview.info");
        assertEquals("open.webview.info", schermo(c).getArguments().getString("action"));
        assertTrue(schermo(c) instanceof WebChildFragment);
        // The server's newspaper row has order 0, and that value reaches the fragment as
        // newspaper_position.
        tocca(c, "open.newspaper"); // the server's row carries order 0
        assertTrue(schermo(c) instanceof SEdicola);
        assertEquals(0, schermo(c).getArguments().getInt("newspaper_position"));
        tocca(c, "open.profilo");
        // While signed out, the profile action shows a LoginDialog, looked up by its class-name
        // tag.
        assertTrue(c.getSupportFragmentManager().findFragmentByTag(LoginDialog.class.getSimpleName()) instanceof LoginDialog);
        tocca(c, "open.browser.store");
        // The store link's view intent starts asynchronously, so this polls up to 100 rounds of 20
        // ms.
        Intent view = null;
        for (int i = 0; i < 100 && view == null; i++) {
            Thread.sleep(20);
            idle(20);
            view = shadowOf(c).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The store URL is built from the backend.host system property.
        assertEquals(System.getProperty("backend.host") + "/_deploy/content/pages/store.html", view.getDataString());
    }

    @Test
    public void networkLossGoesOfflineAndItsReturnReloads() throws Exception {
        EdicolaContainer c = avvia().get();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so the same network can be restored later.
        android.net.NetworkInfo rete = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Polls for at most 100 rounds of 30 ms until the app notices the loss.
        for (int i = 0; i < 100 && !c.applicationDS.isApplicationOffline(); i++) {
            Thread.sleep(30);
            idle(30);
        }
        // Gives the switch to the offline archive and the offline drawer time to finish.
        idle(400);
        assertTrue(c.applicationDS.isApplicationOffline());
        assertEquals("Sei in Modalità Offline", ShadowToast.getTextOfLatestToast());
        assertEquals(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, schermo(c).getArguments().get("TYPE"));
        ListView list = menu(c);
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("Modalità Online", ((MenuItem) list.getItemAtPosition(3)).getName());

        // Restoring the network must relaunch the app from its splash, finish this container and
        // clear the offline flag.
        shadowOf(cm).setActiveNetworkInfo(rete);
        Intent launch = null;
        for (int i = 0; i < 100 && launch == null; i++) {
            Thread.sleep(30);
            idle(30);
            launch = shadowOf(c).getNextStartedActivity();
        }
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        assertTrue(c.isFinishing());
        assertFalse(c.applicationDS.isApplicationOffline());
    }

    @Test
    public void resumeAfterReloadTimeReloadsAndDoubleBackExits() throws Exception {
        ActivityController<EdicolaContainer> ctl = avvia();
        EdicolaContainer c = ctl.get();
        ctl.pause();
        // The background start is set 1 ms older than RELOAD_BACKGROUND_TIME, so on resume the
        // elapsed time is over the limit.
        c.applicationDS.setStarting_background_time(System.currentTimeMillis() - it.taldalor.edicola.main.Config.RELOAD_BACKGROUND_TIME - 1);
        ctl.resume();
        assertEquals(SplashScreen.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());

        EdicolaContainer d = avvia().get();
        // The first press only warns with a toast and does not finish.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        assertEquals("Premere ancora per uscire dall'applicazione", ShadowToast.getTextOfLatestToast());
        // 2100 ms of looper time passes before the next press, so that press counts as a new first
        // one.
        idle(2100); // too late: the first press is forgotten
        d.onBackPressed();
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
        // Exiting through the double press resets the recorded background start to 0.
        assertEquals(0, d.applicationDS.getStarting_background_time());
    }
}
