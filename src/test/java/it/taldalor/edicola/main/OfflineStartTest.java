/*
 * Starts the app with no active network and checks that it comes up in offline mode: the container
 * reports offline, has no menu items from the server, shows the archive fragment with the offline
 * type, and builds a four-row drawer with no header. Back presses on that screen keep the
 * container open. Tapping the open.offline row relaunches SplashScreen and finishes the container.
 * The shared launch and drawer helpers come from StartTest.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.telnomex.rest.model.menu.MenuItem;

import backend.BackendRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A start with no network and no backend: the container opens on the downloaded issues. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class OfflineStartTest {

    @After
    public void tearDown() {
        // Stops the network checks the app starts, so they don't keep running into later tests.
        BackendRule.stopNetworkChecks();
    }

    @Test
    public void offlineStartOpensDownloadedArchiveAndOnlineRowReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, set before the splash runs, is what makes this start offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        EdicolaContainer c = StartTest.avvia().get();
        assertTrue(c.applicationDS.isApplicationOffline());
        assertNull(c.applicationDS.getMenuItems());
        assertEquals(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, StartTest.schermo(c).getArguments().get("TYPE"));
        ListView list = StartTest.menu(c);
        // With no header, list positions 0 to 3 map straight to the drawer items checked below.
        assertEquals(0, list.getHeaderViewsCount());
        String[] righe = {"Offline", "Edizioni Scaricate", "Preferiti", "Modalità Online"};
        for (int i = 0; i < righe.length; i++) {
            assertEquals(righe[i], ((MenuItem) list.getItemAtPosition(i)).getName());
        }
        // back on the offline archive stays there
        c.onBackPressed();
        // The same two presses close the container on the online start; on the offline archive the
        // container stays open.
        c.onBackPressed();
        assertEquals(false, c.isFinishing());

        // The row's click relaunches the app from its splash, and the old container finishes.
        StartTest.tocca(c, "open.offline");
        assertEquals(SplashScreen.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.isFinishing());
    }
}
