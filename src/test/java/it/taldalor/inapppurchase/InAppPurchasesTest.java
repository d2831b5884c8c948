/*
 * Tests in-app purchases started from the paywall: a row click launches the store sheet through an
 * IntentSender with request code 1003, and the test plays the store by handing a result back
 * through callOnActivityResult. BillingStandInService.recordPurchaseForTest records a purchase and
 * returns the intent used as that result, and recording it before a click makes the item owned. A
 * purchase accepted by the backend ends with the flipper started, and a refused one ends with a
 * failure alert.
 */
package it.taldalor.inapppurchase;

import static it.taldalor.edicola.main.ContainerRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import backend.BackendRule;

import com.android.vending.billing.BillingStandInActivity;
import com.android.vending.billing.BillingStandInService;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class InAppPurchasesTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * Activity class name looked up with started() to tell that an issue was opened.
     */
    private static final String FLIPPER = "it.taldalor.flipper.Flipper";
    /**
     * SKU of the CM MI issue of the paywall below, bought only by this test because the store
     * keeps purchases across tests.
     */
    private static final String COPIA_MI = "it.example.copia.cm.mi.20240105";

    /** The store keeps purchases for the whole run, so each test buys its own SKU. The store sheet opens for request 1003; the purchase the test records there goes to the backend and opens the issue. */
    @Test
    public void recordedPurchaseOpensTheIssue() throws Exception {
        EdicolaContainer c = start();
        rows(paywall(c, "CM", "MI", "20240105")).getChildAt(0).performClick();
        ShadowActivity.IntentSenderRequest sheet = shadowOf(c).getLastIntentSenderRequest();
        assertEquals(1003, sheet.requestCode);
        // The paywall dialog is closed as soon as the store sheet is launched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(c).callOnActivityResult(1003, Activity.RESULT_OK, BillingStandInService.recordPurchaseForTest(c, COPIA_MI, "inapp"));
        until(() -> started(c, FLIPPER) != null);
    }

    @Test
    public void restoreSendsOwnedPurchases() throws Exception {
        EdicolaContainer c = loggedIn("mario.rossi@example.com", "Mario2024!");
        // A subscription owned in the store before restore; the issue opened below is covered only
        // through it.
        BillingStandInService.recordPurchaseForTest(c, "it.example.abbonamento.mensile", "subs");
        openLogin(c).getDialog().findViewById(R.id.btn_restore).performClick();
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Ripristino completato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // When the restore ends the loading overlay is hidden again.
        assertEquals(View.GONE, c.findViewById(R.id.loading_view).getVisibility());
        c.apriIssue("CM", "TO", "20240105", "", 0);
        until(() -> started(c, FLIPPER) != null);
    }

    /** A closed store sheet buys nothing; an item already owned is sent again instead of bought; a purchase the backend refuses gives the failure alert. */
    @Test
    public void billingAnswers() throws Exception {
        EdicolaContainer c = start();
        rows(paywall(c, "CM", "TO", "20240105")).getChildAt(0).performClick();
        // The sheet activity is created with no purchase made, and its result code and intent, as
        // they stand after creation, are passed back as a closed sheet; after 500 ms no issue has
        // opened.
        Activity sheet = Robolectric.buildActivity(BillingStandInActivity.class).create().get();
        shadowOf(c).callOnActivityResult(1003, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
        run(500);
        assertNull(started(c, FLIPPER));

        BillingStandInService.recordPurchaseForTest(c, "it.example.copia.cm.to.20240105", "inapp");
        // The SKU is already owned, so the click closes the paywall and sends the owned purchase,
        // and the issue then opens without a new purchase.
        rows(paywall(c, "CM", "TO", "20240105")).getChildAt(0).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run(500);
        c.apriIssue("CM", "TO", "20240105", "", 0);
        until(() -> started(c, FLIPPER) != null);

        // A recorded purchase of a SKU that the backend does not accept has to end with the
        // failure alert.
        shadowOf(c).callOnActivityResult(1003, Activity.RESULT_OK, BillingStandInService.recordPurchaseForTest(c, "it.example.copia.ritirata", "inapp"));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Acquisto non completato", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
