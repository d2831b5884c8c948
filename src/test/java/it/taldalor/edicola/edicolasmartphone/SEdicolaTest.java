/*
 * Drives the phone newsstand under the normal screen qualifier, reusing EdicolaTest's load, start,
 * idle and drawer helpers. Each test loads, starts the container and reads the selected edition
 * label through shown(). The tests cover the edition selector dialog and the paywall for an issue
 * that is not free. They also cover the drawer's link store entry and its result, the switch to
 * the tablet fragment, and which edition the phone newsstand starts on.
 */
package it.taldalor.edicola.edicolasmartphone;

import static it.taldalor.edicola.edicola.EdicolaTest.drawer;
import static it.taldalor.edicola.edicola.EdicolaTest.idle;
import static it.taldalor.edicola.edicola.EdicolaTest.load;
import static it.taldalor.edicola.edicola.EdicolaTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendRule;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicola.Magazine;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.menu.MenuItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class SEdicolaTest {

    @Rule public BackendRule backend = new BackendRule();

    private static String shown(EdicolaContainer c) {
        return ((TextView) c.findViewById(R.id.selected_edizione)).getText().toString();
    }

    @Test
    public void phoneNewsstandAndSelector() throws Exception {
        load();
        EdicolaContainer c = start();
        assertEquals("Nazionale", shown(c));

        // The selector opens a dialog listing the current newspaper's two editions; picking
        // position 1 closes it and shows Roma.
        c.findViewById(R.id.selector_edizione).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ListView list = d.findViewById(R.id.list_editions);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(d.isShowing());
        assertEquals("Roma", shown(c));

        // the cover asks the container for that edition's issue; not free, so the paywall answers
        ViewPager pager = c.findViewById(R.id.edicola_pager);
        pager.getChildAt(0).findViewById(R.id.itempager_img_cover).performClick();
        // The paywall fragment is added after background work, so it is polled by tag up to 200
        // times at 25 ms with idling; its arguments carry SQ and ROM, the newspaper and the
        // edition picked in the dialog.
        Fragment paywall = null;
        for (int k = 0; k < 200 && paywall == null; k++) {
            Thread.sleep(25);
            idle();
            paywall = c.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG);
        }
        assertEquals("SQ", paywall.getArguments().getString("NEWSPAPER"));
        assertEquals("ROM", paywall.getArguments().getString("EDITION"));
    }

    @Test
    public void drawerLinkStoreOpensMagazine() throws Exception {
        load();
        EdicolaContainer c = start();
        ListView drawer = c.findViewById(R.id.drawer_list);
        // drawer: username header, "Edicola", the two newspapers, then the store
        assertEquals("Cronaca Magazine", ((MenuItem) drawer.getItemAtPosition(4)).getName());
        drawer.performItemClick(null, 4, 4);
        idle();
        // The store row starts Magazine for a result, with the store name in descrizioneTestata
        // and its cover path in cover.
        ShadowActivity.IntentForResult sent = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Magazine.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("Cronaca Magazine", sent.intent.getStringExtra("descrizioneTestata"));
        assertEquals("stores/magazine.jpg", sent.intent.getStringExtra("cover"));

        // closing the store page goes back to the first newspaper
        shadowOf(c).receiveResult(sent.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Nazionale", shown(c));

        // the drawer's open.home opens the tablet newsstand, which the phone form also holds
        drawer(c, "open.home");
        assertTrue(c.getSupportFragmentManager().findFragmentById(R.id.container_fragment) instanceof Edicola);
        assertEquals(3, ((RecyclerView) c.findViewById(R.id.list_view)).getChildCount());
    }

    @Test
    public void firstEditionIsTheLastOneElseTheHighlighted() throws Exception {
        ApplicationDS app = load();
        List<Edition> sq = app.getEdicolaItems().get(0).getEditions();
        // A last_edition flag wins: with it set on the second edition, the phone newsstand opens
        // on Roma.
        sq.get(1).setLast_edition(true);
        EdicolaContainer c = start();
        assertEquals("Roma", shown(c));

        // With no edition marked as last, the first one, Nazionale, is shown until
        // highlighted_edition names ROM. The order is therefore last edition, then highlighted
        // key, then first edition. apriEdicolaSmartphone(0) reopens on newspaper 0 to reread the
        // data.
        sq.get(0).setLast_edition(false);
        sq.get(1).setLast_edition(false);
        c.apriEdicolaSmartphone(0);
        idle();
        assertEquals("Nazionale", shown(c));
        app.getServiceMap().put("highlighted_edition", "ROM");
        c.apriEdicolaSmartphone(0);
        idle();
        assertEquals("Roma", shown(c));
    }
}
