/*
 * Calls the static CallAPI jobs directly against a BackendStandIn on the port taken from
 * backend.host and checks the typed answers that callers branch on. device() makes the next calls
 * look like another install and signIn() does the backend login and the bind, and tests chain them
 * to walk through binding, unbinding, the device maximum, issue access, purchases and credits.
 * Other tests read configuration, menu, newsstand, archive, the timone and its enrichments, and
 * the last two show that a missing server or an error status gives null.
 */
package it.telnomex.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendStandIn;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.arricchimenti.PageEnrichments;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.device_bind.DeviceBindResponse;
import it.telnomex.rest.model.device_status.DeviceStatus;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.model.login.LoginResponse;
import it.telnomex.rest.model.menu.Menu;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.model.timone.TimoneResponse;
import it.telnomex.rest.model.timone.checkauth.TimoneCheckAuth;
import it.telnomex.rest.response.KabotoData;
import it.telnomex.rest.response.KabotoResponse;

/** Every CallAPI job against the backend stand-in, and the answers its callers branch on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "normal")
public class CallAPITest {

    /**
     * Context for every CallAPI call and for AppSettings, where the token is kept.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendStandIn backend; // started here, not by BackendRule, so one test can take it away

    /**
     * A server is started before each test on the port parsed from the backend.host URL.
     */
    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start(URI.create(System.getProperty("backend.host")).getPort());
    }

    @After
    public void stop() {
        // The null check lets a test stop the server itself and clear the field.
        if (backend != null) backend.stop();
    }

    /** Another install: a new device id and no stored token. */
    private void device(String id) {
        // commit writes the new device id at once, so the next CallAPI call already sends it; the
        // token is cleared so the new install is not logged in.
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit().putString("UUIDHandler.DEVICE_ID", id).commit();
        AppSettings.setToken(ctx, null);
    }

    /** What GigyaHelper does after the sign-in: backend login, keep the token, bind. */
    private DeviceBindResponse signIn(String uid) {
        // Logs in with a UID and an empty profile and stores the token before the bind, since a
        // bind without a token is refused.
        LoginResponse login = CallAPI.getLogin(ctx, "{\"UID\":\"" + uid + "\",\"profile\":{}}");
        assertEquals("OK", login.getStatus());
        AppSettings.setToken(ctx, login.getResult().getData().getToken());
        return CallAPI.getBindDevice(ctx, uid);
    }

    /**
     * Gives OK or the error code, so a single string comparison covers both outcomes.
     */
    private String auth(String n, String e, String i) {
        AuthIssueResponse r = CallAPI.getAuthIssue(ctx, n, e, i);
        return "OK".equals(r.getStatus()) ? "OK" : r.getResult().getCode();
    }

    @Test
    public void deviceStatusFollowsLoginBindUnbind() {
        device("dev-a");
        // A new device has no user; a login without UID lacks a parameter, an unknown UID is KO,
        // and a bind without a token is refused as not logged.
        assertNull(CallAPI.getDeviceStatus(ctx).getResult().getData().getUserId());
        assertEquals("MISSING_PARAM", CallAPI.getLogin(ctx, "{}").getResult().getCode());
        assertEquals("KO", CallAPI.getLogin(ctx, "{\"UID\":\"nobody\"}").getStatus());
        assertEquals("DEVICE_BIND_KO_NOT_LOGGED", CallAPI.getBindDevice(ctx, "giulia").getResult().getMsg());

        // After sign-in the device status carries the user id, username and the stored token, and
        // the subscription shows as active.
        assertEquals("OK", signIn("0002-giulia").getStatus());
        DeviceStatus s = CallAPI.getDeviceStatus(ctx);
        assertEquals("OK", s.getStatus());
        assertEquals("0002-giulia", s.getResult().getData().getUserId());
        assertEquals("giulia.bianchi@example.com", s.getResult().getData().getUsername());
        assertEquals(AppSettings.getToken(ctx), s.getResult().getData().getToken());
        assertTrue(s.getResult().getData().getSubscribed());

        // Unbinding clears the user and the subscription; a second unbind has nothing to undo and
        // gives KO.
        assertEquals("OK", CallAPI.getUnbindDevice(ctx).getStatus());
        s = CallAPI.getDeviceStatus(ctx);
        assertNull(s.getResult().getData().getUserId());
        assertFalse(s.getResult().getData().getSubscribed());
        assertEquals("KO", CallAPI.getUnbindDevice(ctx).getStatus());
    }

    @Test
    public void bindCountsTheUsersDevicesAgainstTheMaximum() {
        // Signs the same user in on MAX_DEVICES distinct devices, one per round; the next device
        // is over the limit.
        for (int i = 0; i < BackendStandIn.MAX_DEVICES; i++) {
            device("dev-" + i);
            assertEquals("OK", signIn("0001-mario").getStatus());
        }
        device("dev-extra");
        DeviceBindResponse over = signIn("0001-mario");
        assertEquals("KO", over.getStatus());
        assertEquals("DEVICE_BIND_KO_MAX_DEVICES", over.getResult().getMsg());
        // The refused device stays unbound.
        assertNull(CallAPI.getDeviceStatus(ctx).getResult().getData().getUserId());

        // device() cleared the token, so the token for dev-0 is taken back from its status before
        // unbinding; the freed slot then lets dev-extra bind.
        device("dev-0");
        AppSettings.setToken(ctx, CallAPI.getDeviceStatus(ctx).getResult().getData().getToken());
        assertEquals("OK", CallAPI.getUnbindDevice(ctx).getStatus());
        device("dev-extra");
        assertEquals("OK", signIn("0001-mario").getStatus());
    }

    @Test
    public void issueCheckOpensFreeBoughtOrSubscribedIssuesElseThePaywall() {
        device("dev-b");
        // A free issue opens without login, a paid one gives the paywall with 3 options and
        // package 7 for credits, and an unknown edition gives its own code with a message.
        assertEquals("OK", auth("SQ", "NAZ", "20240105"));
        AuthIssueResponse paid = CallAPI.getAuthIssue(ctx, "SQ", "ROM", "20240105");
        assertEquals("DEVICE_AUTH_ISSUE_KO_NO_ACCESS", paid.getResult().getCode());
        assertEquals(3, paid.getResult().getData().getPaywallObject().get(0).getPaywall().size());
        assertEquals("7", paid.getResult().getData().getPaywallObject().get(0).getScalare().getPackageid());
        AuthIssueResponse none = CallAPI.getAuthIssue(ctx, "SQ", "XX", "20240105");
        assertEquals("DEVICE_AUTH_ISSUE_KO_NO_EDITION", none.getResult().getCode());
        assertFalse(none.getResult().getMsg().isEmpty());

        String sku = "it.example.copia.sq.rom.20240105";
        // A receipt whose productId differs from the SKU is refused; with the matching productId
        // the purchase is accepted and that issue opens, while another paid issue stays closed.
        assertEquals("KO", CallAPI.getDeviceBuy(ctx, sku, "h", "{\"productId\":\"other\"}", "s").getStatus());
        assertEquals("OK", CallAPI.getDeviceBuy(ctx, sku, "h", "{\"productId\":\"" + sku + "\"}", "s").getStatus());
        assertEquals("OK", auth("SQ", "ROM", "20240105"));
        assertEquals("DEVICE_AUTH_ISSUE_KO_NO_ACCESS", auth("CM", "MI", "20240105"));

        // A subscribed user on a new device opens the issue that was closed before.
        device("dev-c");
        signIn("0002-giulia");
        assertEquals("OK", auth("CM", "MI", "20240105"));
    }

    @Test
    public void scalareSpendsOneCreditPerIssue() {
        device("dev-d");
        // Without a login spending a credit is refused.
        assertEquals("KO", CallAPI.getScalare(ctx, "7", "102").getStatus());
        signIn("0001-mario"); // two credits
        // Each spend on a new issue id lowers the credits by one: 2 becomes 1, then 1 becomes 0,
        // and the third spend is KO.
        ScalareResponse r = CallAPI.getScalare(ctx, "7", "102");
        assertEquals("OK", r.getStatus());
        assertEquals(1, (int) r.getResult().getData().getScalare().getAvailable());
        // The issue paid with a credit now opens.
        assertEquals("OK", auth("SQ", "ROM", "20240105"));
        assertEquals(0, (int) CallAPI.getScalare(ctx, "7", "103").getResult().getData().getScalare().getAvailable());
        assertEquals("KO", CallAPI.getScalare(ctx, "7", "104").getStatus());
    }

    @Test
    public void configurationMenuNewsstandAndArchive() throws Exception {
        Map<String, String> services = new HashMap<>();
        // Maps each service name to its URL to check the keys the app reads.
        for (KabotoData d : CallAPI.getConfServiceDevice(ctx).getResult().getData()) services.put(d.getName(), d.getUrl());
        assertTrue(services.containsKey("highlighted_edition"));
        assertTrue(services.get("paywall_buttons").contains("\"default\""));
        assertTrue(services.containsKey("url_registrazione") && services.containsKey("adv_footer"));

        String info = CallAPI.getServiceUrl(ctx, "info").getResult().getData().get(0).getUrl();
        assertTrue(info.startsWith(System.getProperty("backend.host") + "/"));
        // The info URL points at the backend host and answers 200.
        assertEquals(200, ((HttpURLConnection) new URL(info).openConnection()).getResponseCode());
        KabotoResponse unknown = CallAPI.getServiceUrl(ctx, "nope");
        assertEquals("KO", unknown.getStatus());
        assertTrue(unknown.getResult().getData().isEmpty());

        Set<String> actions = new HashSet<>();
        // Actions such as open.webview followed by more text are cut to open.webview by the regex,
        // and open.browser the same way; other actions are kept whole.
        for (Menu m : CallAPI.getMenu(ctx).getMenu()) for (MenuItem i : m.getItems()) actions.add(i.getAction().replaceFirst("^(open\\.(webview|browser))\\..*", "$1"));
        assertTrue(actions.containsAll(java.util.Arrays.asList("open.home", "open.newspaper", "open.arretrati", "open.archivio",
                "open.webview", "open.browser", "open.profilo", "open.preferiti", "open.memoria")));

        EdicolaResponse newsstand = CallAPI.getNewsstand(ctx, false);
        // The newsstand has two items; every issue has a cover width and a position, and each item
        // keeps at least two editions with the check flag.
        assertEquals(2, newsstand.getNewsstand().size());
        for (NewsstandItem n : newsstand.getNewsstand()) {
            int kept = 0; // SplashScreen keeps the editions with edition_check_auth
            for (Edition e : n.getEditions()) {
                if (e.getEdition_check_auth()) kept++;
                for (Issue i : e.getIssues()) assertTrue(i.getCoverWidth() != null && i.getPosition() != null);
            }
            assertTrue(kept >= 2);
        }
        assertFalse(CallAPI.getArretrati(ctx).getArchive().get(0).getEditions().isEmpty());
    }

    @Test
    public void timoneReachesStarterAsJsonAndEnrichmentsFollowTheVersion() {
        device("dev-e");
        // as Starter reads it
        TimoneResponse t = new Gson().fromJson(new Gson().toJson(CallAPI.getTimone(ctx, "SQ", "NAZ", "20240105")), TimoneResponse.class);
        assertEquals("Sport Quotidiano", t.getTimone().getNewspaper().getDescription());
        assertEquals(2, t.getTimone().getPages().size());
        TimoneCheckAuth ko = new Gson().fromJson(new Gson().toJson(CallAPI.getTimone(ctx, "SQ", "ROM", "20240105")), TimoneCheckAuth.class);
        assertEquals("KO", ko.getStatus());
        assertEquals("AUTH_FOR_ISSUE_KO_NO_AUTH", ko.getResult().getMsg());

        Set<String> kinds = new HashSet<>();
        // Collects the enrichment types of all pages for the issue's current version; another
        // version, 99, gives an empty list.
        for (PageEnrichments p : CallAPI.getEnrichments(ctx, "SQ", "NAZ", "20240105", t.getTimone().getVersion()).getPageEnrichments()) {
            for (Enrichment e : p.getEnrichments()) kinds.add(e.getType());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("link", "video", "gallery")), kinds);
        assertTrue(CallAPI.getEnrichments(ctx, "SQ", "NAZ", "20240105", "99").getPageEnrichments().isEmpty());
    }

    @Test
    public void noServerGivesNull() {
        // Stops the server and clears the field so stop() skips it; each job must then give null.
        backend.stop();
        backend = null;
        assertNull(CallAPI.getDeviceStatus(ctx));
        assertNull(CallAPI.getMenu(ctx));
        assertNull(CallAPI.getServiceUrl(ctx, "info"));
        assertNull(CallAPI.getAuthIssue(ctx, "SQ", "NAZ", "20240105"));
        assertNull(CallAPI.getTimone(ctx, "SQ", "NAZ", "20240105"));
    }

    /** A server that answers with an error status: the typed jobs give null as without a server. */
    @Test
    public void errorStatusGivesNull() throws Exception {
        backend.stop();
        backend = null;
        // A plain HttpServer on the same port answers 500 with a text body to every path.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(System.getProperty("backend.host")).getPort()), 0);
        failing.createContext("/", x -> {
            byte[] body = "Internal Server Error".getBytes("UTF-8");
            x.sendResponseHeaders(500, body.length);
            x.getResponseBody().write(body);
            // close ends the exchange after the body has been written.
            x.close();
        });
        failing.start();
        try {
            assertNull(CallAPI.getDeviceStatus(ctx));
            assertNull(CallAPI.getMenu(ctx));
        } finally {
            failing.stop(0);
        }
    }
}
