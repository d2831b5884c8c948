/*
 * Tests the login flows built on GigyaHelper against the backend run by BackendRule: email login,
 * a wrong password, logout, social logins, the account-conflict codes, a cancelled or failed call,
 * the device limit and a login started from the paywall. The static ContainerRun helpers start the
 * container, fill the login form and poll with until, and each outcome is read from the latest
 * toast or alert, from AppSettings and from the drawer. The system property gigya.twitter is set
 * to an account email before the Twitter button is pressed and is cleared in finally so later
 * tests do not inherit it. bindElsewhere and post call the backend's REST API over plain HTTP to
 * prepare other devices of a user.
 */
package it.taldalor.gigya;

import static it.taldalor.edicola.main.ContainerRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendRule;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonParser;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.views.LoginDialog;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.menu.MenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class GigyaHelperTest {

    @Rule public BackendRule backend = new BackendRule();

    /**
     * Success toast text, compared by several tests to learn that the whole login chain has
     * finished.
     */
    private static final String OK_TOAST = "Login avvenuto con successo!";

    /**
     * Gives the message of the latest alert only while it is showing, otherwise null, so until
     * keeps waiting for a new alert and ignores one already dismissed.
     */
    private static String alertShown() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        return a != null && a.isShowing() ? shadowOf(a).getMessage().toString() : null;
    }

    @Test
    public void loginBindsTheDeviceAndReloads() throws Exception {
        EdicolaContainer c = start();
        // Before login the drawer lacks the item that only a logged-in user sees.
        assertFalse(drawerShows(c, "Abbonamenti"));
        login(c, "mario.rossi@example.com", "Mario2024!");
        until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppSettings.isLogged(c));
        assertEquals("0001-mario", AppSettings.getUserID(c));
        // A successful login starts SplashScreen and finishes this container, so the reloaded
        // state has to be checked on a new one.
        assertNotNull(started(c, "it.taldalor.edicola.main.SplashScreen"));
        assertTrue(c.isFinishing());
        // The new container reads the stored login: the email appears in the header and the
        // logged-in drawer item is listed.
        EdicolaContainer reloaded = start();
        assertEquals("mario.rossi@example.com", ((TextView) reloaded.findViewById(R.id.text_username)).getText().toString());
        assertTrue(drawerShows(reloaded, "Abbonamenti"));
    }

    /** The drawer lists the item (level-2 items only for a logged-in user). */
    private static boolean drawerShows(EdicolaContainer c, String name) {
        // Entries of the drawer adapter that are not MenuItem objects are skipped; the match is on
        // the exact item name.
        ListAdapter items = ((ListView) c.findViewById(R.id.drawer_list)).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof MenuItem && name.equals(((MenuItem) items.getItem(i)).getName())) return true;
        }
        return false;
    }

    @Test
    public void wrongPasswordKeepsTheFormOpen() throws Exception {
        EdicolaContainer c = start();
        login(c, "mario.rossi@example.com", "sbagliata");
        until(() -> "Email o password non corretta".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the dialog stays open, the password field is emptied, nothing is
        // stored and the loading overlay is hidden again.
        assertTrue(c.loginDialog.getDialog().isShowing());
        assertEquals("", ((EditText) c.loginDialog.getDialog().findViewById(R.id.login_password)).getText().toString());
        assertFalse(AppSettings.isLogged(c));
        assertEquals(View.GONE, c.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void logoutUnbindsAndShowsTheLoginForm() throws Exception {
        EdicolaContainer c = loggedIn("mario.rossi@example.com", "Mario2024!");
        assertTrue(drawerShows(c, "Abbonamenti"));
        LoginDialog d = openLogin(c);
        // The dialog of a logged-in user shows the account's user name before logout.
        assertEquals("mario", ((TextView) d.getDialog().findViewById(R.id.login_username)).getText().toString());
        d.getDialog().findViewById(R.id.btn_logout).performClick();
        until(() -> "Logout avvenuto con successo!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppSettings.isLogged(c));
        assertNull(AppSettings.getUserID(c));
        // After logout the same dialog switches back to the login form and the header shows the
        // prompt to log in.
        assertEquals(View.VISIBLE, d.getDialog().findViewById(R.id.login_form).getVisibility());
        assertEquals("Effettuare il login nella pagina di profilo", ((TextView) c.findViewById(R.id.text_username)).getText().toString());
        assertFalse(drawerShows(c, "Abbonamenti"));
    }

    @Test
    public void facebookLoginRunsTheSameChain() throws Exception {
        EdicolaContainer c = start();
        // The social button ends with the same success toast and stores the username and user id
        // of the social account.
        openLogin(c).getDialog().findViewById(R.id.btn_facebook).performClick();
        until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("luca.verdi@example.com", AppSettings.getUsername(c));
        assertEquals("0003-luca", AppSettings.getUserID(c));
    }

    /** 403043 with a site account asks for its password and links; 206001 sends the user to the registration page. */
    @Test
    public void conflictCodes() throws Exception {
        EdicolaContainer c = start();
        try {
            // With an email the site already knows, the Twitter login stops at the alert asking
            // for credentials; its positive button leads to an email login, which ends with the
            // existing account's user id.
            System.setProperty("gigya.twitter", "mario.rossi@example.com");
            openLogin(c).getDialog().findViewById(R.id.btn_twitter).performClick();
            until(() -> "Inserire le credenziali d'accesso".equals(alertShown()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login(c, "mario.rossi@example.com", "Mario2024!");
            until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0001-mario", AppSettings.getUserID(c));

            // A fresh container and an email that is not registered: the alert's positive button
            // sends the user to the browser.
            c = start();
            System.setProperty("gigya.twitter", "nuovo.lettore@example.com");
            openLogin(c).getDialog().findViewById(R.id.btn_twitter).performClick();
            until(() -> "Completa l'accesso sul nostro sito".equals(alertShown()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the browser intent be sent before it is looked up.
            run(100);
            Intent web = started(c, Intent.ACTION_VIEW);
            assertTrue(web.getDataString().endsWith("/_deploy/content/pages/registrazione.html"));
        } finally {
            System.clearProperty("gigya.twitter");
        }
    }

    /** Once the link is made, a later email login is an ordinary one and links nothing more. */
    @Test
    public void loginAfterALinkIsStandard() throws Exception {
        EdicolaContainer c = start();
        try {
            // First run: the Twitter identity is linked to an existing account through its
            // password.
            System.setProperty("gigya.twitter", "giulia.bianchi@example.com");
            openLogin(c).getDialog().findViewById(R.id.btn_twitter).performClick();
            until(() -> "Inserire le credenziali d'accesso".equals(alertShown()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            login(c, "giulia.bianchi@example.com", "Giulia2024!");
            until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));

            // Clearing the toasts makes the next until wait for a new success toast instead of
            // matching the previous one.
            ShadowToast.reset();
            // An email login of another account on a new container, which must succeed without any
            // linking step.
            login(start(), "mario.rossi@example.com", "Mario2024!");
            until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0001-mario", AppSettings.getUserID(c));

            ShadowToast.reset();
            c = start();
            // The property is still set, so the Twitter login now succeeds directly, with no
            // alert, and gives the user id of the linked account.
            openLogin(c).getDialog().findViewById(R.id.btn_twitter).performClick();
            until(() -> OK_TOAST.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("0002-giulia", AppSettings.getUserID(c));
        } finally {
            System.clearProperty("gigya.twitter");
        }
    }

    /** A social login cancelled at the provider, whose error has no regToken, still reaches the error handling. */
    @Test
    public void cancelledSocialLoginReachesTheErrorHandling() throws Exception {
        EdicolaContainer c = start();
        openLogin(c);
        // Called directly on the helper; the first log line under the GIGYAHELPER tag must then be
        // the cancellation message, and nothing is stored.
        GigyaHelper.getInstance(c).loginWithSocialService(GigyaHelper.Provider.GOOGLE_PLUS, c); // no such identity: cancelled
        run(200);
        assertEquals("Operation canceled", ShadowLog.getLogsForTag("GIGYAHELPER").get(0).msg);
        assertTrue(c.loginDialog.getDialog().isShowing());
        assertFalse(AppSettings.isLogged(c));
    }

    /** The account info call fails (here the session has ended in between): the form stops waiting. */
    @Test
    public void accountInfoErrorEndsTheWait() throws Exception {
        EdicolaContainer c = start();
        login(c, "mario.rossi@example.com", "Mario2024!");
        // The session is ended through GSAPI with empty parameters and a listener that ignores the
        // answer, so the account info call that follows the login fails.
        GSAPI.getInstance().sendRequest("socialize.logout", new GSObject(), (method, response, context) -> { }, null);
        until(() -> c.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertTrue(c.loginDialog.getDialog().isShowing());
        assertFalse(AppSettings.isLogged(c));
    }

    @Test
    public void deviceLimitRollsTheLoginBack() throws Exception {
        // Two other devices of the same user are bound through the REST API first, so the app's
        // own bind is refused with the device-limit alert.
        bindElsewhere("0002-giulia", "tablet-casa");
        bindElsewhere("0002-giulia", "telefono-lavoro");
        EdicolaContainer c = start();
        login(c, "giulia.bianchi@example.com", "Giulia2024!");
        until(() -> "E' stato raggiunto il numero massimo di device".equals(alertShown()));
        assertFalse(AppSettings.isLogged(c));
        // The refused bind must undo the login: token, user id and nickname are all cleared, not
        // only the logged flag.
        assertNull(AppSettings.getToken(c));
        assertNull(AppSettings.getUserID(c));
        assertNull(AppSettings.getNickname(c));
    }

    /** The login started from the paywall opens the issue again once the user is in. */
    @Test
    public void loginFromThePaywallRetriesTheIssue() throws Exception {
        EdicolaContainer c = start();
        // The login button on the paywall opens the container's login dialog asynchronously, so
        // the test waits until both the LoginDialog and its Dialog exist.
        paywall(c, "CM", "MI", "20240105").getDialog().findViewById(R.id.login_button).performClick();
        until(() -> c.loginDialog != null && c.loginDialog.getDialog() != null);
        LoginDialog d = c.loginDialog;
        ((EditText) d.getDialog().findViewById(R.id.login_email)).setText("giulia.bianchi@example.com");
        ((EditText) d.getDialog().findViewById(R.id.login_password)).setText("Giulia2024!");
        d.getDialog().findViewById(R.id.btn_login).performClick();
        // The success ends by starting the flipper on the issue that was refused before.
        until(() -> started(c, "it.taldalor.flipper.Flipper") != null);
    }

    /** Another device of the user logs in and binds, as the backend's REST interface allows. */
    private static void bindElsewhere(String uid, String device) throws Exception {
        // Logs in as another device by sending a URL-encoded JSON object with only the UID, then
        // reads the token at result.data.token and binds that device with it under a fixed
        // username.
        String login = post("user/login", "device_id=" + device + "&data=" + URLEncoder.encode("{\"UID\":\"" + uid + "\"}", "UTF-8"), null);
        String token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("result").getAsJsonObject("data").get("token").getAsString();
        post("device/bind", "device_id=" + device + "&username=altro", token);
    }

    /**
     * Builds the URL from the backend.host system property plus /api/v1/, sends the form as a
     * UTF-8 urlencoded body and adds a bearer token only when one is given. For an error status
     * HttpURLConnection.getInputStream throws an IOException, so a refused call fails the test
     * here.
     */
    private static String post(String path, String form, String token) throws Exception {
        HttpURLConnection h = (HttpURLConnection) new URL(System.getProperty("backend.host") + "/api/v1/" + path).openConnection();
        h.setDoOutput(true);
        h.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) h.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = h.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(h.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next return the whole body in one token; an empty body would
            // throw NoSuchElementException instead.
            return s.useDelimiter("\\A").next();
        }
    }
}
