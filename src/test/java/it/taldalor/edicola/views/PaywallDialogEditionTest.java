/*
 * Robolectric tests drive the paywall dialog that EdicolaContainer opens for a locked issue, with
 * data served by the backend that BackendRule starts. They check the offers and their row colours,
 * the editions list with its back step, the alerts apriIssue shows when an issue cannot be sold,
 * and the spending of scalari. The statically imported ContainerRun helpers start the container,
 * open the dialog and wait until a condition holds. Each test then reads the dialog through
 * getDialog and its view ids.
 */
package it.taldalor.edicola.views;

import static it.taldalor.edicola.main.ContainerRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import backend.BackendRule;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class PaywallDialogEditionTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * If the id is not a TextView the cast throws, and if the view is missing findViewById gives
     * null and then a NullPointerException; either way the test fails.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * This only holds when the row's background is a ColorDrawable; any other background fails the
     * cast.
     */
    private static int color(TextView row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    /** Offers with store prices, rows coloured by paywall_buttons (packageid ^3$, time_interval P1Y, else default). */
    @Test
    public void lockedIssueShowsTheOffers() throws Exception {
        EdicolaContainer c = start();
        // Newspaper CM, edition MI, issue 20240105. The dialog opens straight on this edition's
        // offers, without an editions step.
        PaywallDialogEdition p = paywall(c, "CM", "MI", "20240105");
        Dialog d = p.getDialog();
        assertEquals("Per leggere Milano scegli un'offerta", text(d, R.id.paywallTitle));
        assertEquals(3, rows(p).getChildCount());
        assertEquals("Copia singola 1,50 €", row(p, 0).getText().toString());
        assertEquals("Abbonamento mensile 9,99 €", row(p, 1).getText().toString());
        assertEquals("Abbonamento annuale 99,99 €", row(p, 2).getText().toString());
        // Color.parseColor turns each hex into the ARGB int that ColorDrawable reports, with alpha
        // FF for six digits, so the comparison is exact.
        assertEquals(Color.parseColor("#C8E6C9"), color(row(p, 0)));
        assertEquals(Color.parseColor("#FFFFFF"), color(row(p, 1)));
        assertEquals(Color.parseColor("#FFE082"), color(row(p, 2)));
        assertEquals("Usa uno dei tuoi scalari", text(d, R.id.paywall_item_scalare));
        assertEquals(View.VISIBLE, d.findViewById(R.id.login_button).getVisibility());
        // Once the dialog is up, the progress view shown during the fetch must be gone.
        assertEquals(View.GONE, c.findViewById(R.id.loading_view).getVisibility());
        d.findViewById(R.id.paywall_close).performClick();
        // Gives the close click time to remove the fragment registered under
        // PaywallDialogEdition.TAG before it is looked up.
        run(100);
        assertNull(c.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG));
    }

    /** Editions without offers are left out; back returns to the editions; the scalare row follows the edition. */
    @Test
    public void editionsListThenOffersAndBack() throws Exception {
        EdicolaContainer c = start();
        // SQ/NAZ first asks for the edition. Only two rows remain because editions without offers
        // are dropped.
        PaywallDialogEdition p = paywall(c, "SQ", "NAZ", "20240104");
        Dialog d = p.getDialog();
        assertEquals("Scegli l'edizione", text(d, R.id.paywallTitle));
        assertEquals(2, rows(p).getChildCount());
        assertEquals("Roma", row(p, 1).getText().toString());
        rows(p).getChildAt(0).performClick();
        // The count is polled rather than read at once, because the list is refilled with the
        // chosen edition's offers only after the click.
        until(() -> rows(p).getChildCount() == 3);
        assertEquals(View.VISIBLE, d.findViewById(R.id.paywall_item_scalare).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.paywall_back).getVisibility());
        d.findViewById(R.id.paywall_back).performClick();
        until(() -> rows(p).getChildCount() == 2);
        // The second row is Roma. It has a single offer and the scalare row is hidden, which shows
        // that the scalare option depends on the edition.
        rows(p).getChildAt(1).performClick();
        until(() -> rows(p).getChildCount() == 1);
        assertEquals("Per leggere Roma scegli un'offerta", text(d, R.id.paywallTitle));
        assertEquals("Copia singola 1,20 €", row(p, 0).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.paywall_item_scalare).getVisibility());
    }

    /** apriIssue: no offers at all, no such edition (the server's message), any other failure; the progress view is released. */
    @Test
    public void issueAnswersWithTheirAlerts() throws Exception {
        EdicolaContainer c = start();
        // Each case holds the edition, the issue date and the expected alert. They cover an
        // edition with no offers, an unknown edition whose text comes from the server, and an
        // empty issue date that ends in the generic error.
        String[][] cases = {{"NAZ", "20240103", "L'edizione selezionata non è momentaneamente acquistabile."},
                {"XX", "20240105", "Edizione non disponibile"}, {"NAZ", "", "Si è verificato un errore, riprova più tardi"}};
        for (String[] k : cases) {
            c.apriIssue("SQ", k[0], k[1], "", 0);
            // The loading view becomes visible at the call, before any answer arrives.
            assertEquals(View.VISIBLE, c.findViewById(R.id.loading_view).getVisibility());
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(k[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(View.GONE, c.findViewById(R.id.loading_view).getVisibility());
            // The alert is dismissed so that the next case's until does not match this case's
            // alert, which would still be showing.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    /** Each credit spent reopens the issue and tells how many are left; with none left the code's toast. */
    @Test
    public void scalareSpentAndNoneLeft() throws Exception {
        // The session is logged in, so the scalare row can spend the user's credits and the toasts
        // count them down.
        EdicolaContainer c = loggedIn("mario.rossi@example.com", "Mario2024!");
        paywall(c, "CM", "MI", "20240105").getDialog().findViewById(R.id.paywall_item_scalare).performClick();
        // A spent scalare opens the issue in the Flipper reader; that launch is awaited before the
        // toast is read.
        until(() -> started(c, "it.taldalor.flipper.Flipper") != null);
        assertEquals("Ti resta 1 copia disponibile", ShadowToast.getTextOfLatestToast());
        paywall(c, "CM", "TO", "20240105").getDialog().findViewById(R.id.paywall_item_scalare).performClick();
        // The Italian wording changes with the count: 1 gives "resta … copia", 0 gives "restano …
        // copie".
        until(() -> "Ti restano 0 copie disponibili".equals(ShadowToast.getTextOfLatestToast()));
        // With no credits left the click only shows a fixed toast and does not open the issue.
        paywall(c, "SQ", "ROM", "20240105").getDialog().findViewById(R.id.paywall_item_scalare).performClick();
        until(() -> "Non hai a disposizione nessuno scalare".equals(ShadowToast.getTextOfLatestToast()));
    }
}
