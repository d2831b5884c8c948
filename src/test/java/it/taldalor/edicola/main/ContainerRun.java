package it.taldalor.edicola.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.BillingStandInService;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.views.PaywallDialogEdition;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the app as the launcher does (splash loading, then the container) and waits on its background work. */
public class ContainerRun {

    /** The billing stand-in answers the bind intent of InAppPurchases, as the store app does on a device. */
    static void registerBilling(android.app.Application app) {
        // Action and package must match the app's bind intent exactly, or the shadow does not
        // route the bind.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // bindService returns the binder from the created service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingStandInService.class.getName()),
                Robolectric.buildService(BillingStandInService.class).create().get().onBind(bind));
    }

    public static EdicolaContainer start() throws Exception {
        SplashScreen s = Robolectric.buildActivity(SplashScreen.class).create().get();
        // Registered before run(), so the billing bind made during loading finds the service.
        registerBilling(s.getApplication());
        s.run();
        final ApplicationDS app = (ApplicationDS) s.getApplication();
        // Waits at most 600 × (25 ms idle + 25 ms sleep), about 30 s.
        until(() -> app.getServiceMap() != null);
        return Robolectric.buildActivity(EdicolaContainer.class).setup().get();
    }

    /** The device without network: the app starts offline, on the downloaded archive. */
    public static EdicolaContainer startOffline() {
        ApplicationDS app = (ApplicationDS) RuntimeEnvironment.getApplication();
        // A null active network makes the device report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.setApplicationOffline(true);
        EdicolaContainer c = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // past the 350 ms fragment delay
        return c;
    }

    /** Runs the main looper, its clock following real time, while background executors work, until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            // idleFor moves the looper clock 25 ms and runs the posts that fall due. The sleep
            // gives background threads the same span of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the app run for about the given time. */
    public static void run(long ms) throws Exception {
        // Steps in 25 ms, rounding up: ms = 30 runs two steps, 50 ms in all.
        for (long t = 0; t < ms; t += 25) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    public static LoginDialog openLogin(EdicolaContainer c) throws Exception {
        c.findViewById(R.id.btn_profilo).performClick();
        // The dialog is created and shown later, so both getDialog() and isShowing() are awaited.
        until(() -> c.loginDialog.getDialog() != null && c.loginDialog.getDialog().isShowing());
        return c.loginDialog;
    }

    /** Logs in through the profile dialog; the app then reloads, which start() stands for. */
    public static EdicolaContainer login(EdicolaContainer c, String email, String password) throws Exception {
        LoginDialog d = openLogin(c);
        ((EditText) d.getDialog().findViewById(R.id.login_email)).setText(email);
        ((EditText) d.getDialog().findViewById(R.id.login_password)).setText(password);
        d.getDialog().findViewById(R.id.btn_login).performClick();
        return c;
    }

    public static EdicolaContainer loggedIn(String email, String password) throws Exception {
        // This container only performs the login. After the success toast, a fresh start() stands
        // for the reload.
        login(start(), email, password);
        // If the success toast never shows, until() fails after about 30 s.
        until(() -> "Login avvenuto con successo!".equals(ShadowToast.getTextOfLatestToast()));
        return start();
    }

    /** Opens the issue as a cover tap does and waits for the paywall's rows. */
    public static PaywallDialogEdition paywall(EdicolaContainer c, String newspaper, String edition, String issue) throws Exception {
        c.apriIssue(newspaper, edition, issue, "", 0);
        until(() -> c.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG) != null);
        PaywallDialogEdition p = (PaywallDialogEdition) c.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG);
        // The rows arrive from a later load, so the wait holds until the list has at least one
        // child.
        until(() -> p.getDialog() != null && rows(p).getChildCount() > 0);
        return p;
    }

    public static RecyclerView rows(PaywallDialogEdition p) {
        return p.getDialog().findViewById(R.id.list_view_paywall);
    }

    public static TextView row(PaywallDialogEdition p, int i) {
        return rows(p).getChildAt(i).findViewById(R.id.paywall_item_singola);
    }

    /** The last activity started with the given action or class since the previous call (the record is app-wide). */
    public static Intent started(Activity a, String actionOrClass) {
        Intent found = null;
        // Drains every recorded start. Non-matching intents are dropped, and earlier matches are
        // replaced by later ones.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            // An intent matches by its action or by its component's class name.
            if (actionOrClass.equals(i.getAction()) || (i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName()))) found = i;
        }
        return found;
    }
}
