/*
 * Hosts the newsstand as one activity that swaps fragments into R.id.container_fragment, keeps the
 * top-bar buttons in step with the current screen, and sends menu-drawer actions to those screens.
 * Screen changes go through apriFragment, which calls refreshMenuButtons first, so the mVisualizza
 * flags must be set before a screen is opened. Opening an issue first checks the local download
 * database, then asks the server for authorization on a background executor. The result leads to
 * the reader, a paywall dialog or an error alert, and login, credit use and purchase from the
 * paywall all reopen the issue from bundlePaywall. A network watcher toggles the application's
 * offline flag and either restarts the activity or falls back to the offline archive.
 */
package it.taldalor.edicola.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.db.ConfigurationDB;
import it.taldalor.analytics.DSAnalytics;
import it.taldalor.edicola.R;
import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.memoriaoccupata.MemoriaOccupata;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.edicola.preferiti.Preferiti;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.taldalor.flipper.Flipper;
import it.taldalor.gigya.GigyaHelper;
import it.taldalor.inapppurchase.InAppPurchases;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PrefUtil;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.CheckNetworkConnection;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.auth.AuthIssueResponse;
import it.telnomex.rest.model.auth.PaywallData;
import it.telnomex.rest.model.auth.PaywallObject;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.scalare.ScalareResponse;
import it.telnomex.rest.response.KabotoResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EdicolaContainer extends FragmentActivity  {
    private final String TAG = EdicolaContainer.class.getSimpleName();

    /**
     * Last fragment handed to apriFragment. It is set before any delayed transaction runs, and
     * onActivityResult forwards request code 1001 to it.
     */
    private Fragment mFragment;
    /**
     * Created in onCreate after the button listeners are registered. Those listeners read it only
     * when clicked, by which time it is assigned.
     */
    public MenuDrawer mMenuDrawer;
    private ImageView mBtnMenu;
    private ImageView mBtnDrawerS;
    private View mBtnProfilo;
    private View mBtnArchivio;
    private ImageView btnLogo;


    private View mBtnFavourite;
    private View mBtnBack;
    public View mBtnDeleteAllPref;
    public ImageView mDeletePref;
    private CheckNetworkConnection checkConnection;

    /**
     * Same object as this. Anonymous listeners and background runnables use it for API calls and
     * runOnUiThread.
     */
    private Activity activity;

    public boolean isPurchased = false;

    public LoginDialog loginDialog;
    private GigyaHelper gigyaHelper;

    /**
     * Counts back presses made with an empty back stack. A second press before the 2000 ms reset
     * in onBackPressed closes the activity.
     */
    private int backpressedCount = 0;

    /*Nel caso in cui l'applicazione è in orizzontale e nel caso in cui atterro sull'edicola viene visualizzato il menù*/
    private boolean mVisualizzaProfilo = false;
    /**
     * Like mVisualizzaProfilo, these flags only record the wanted button state. Nothing changes on
     * screen until refreshMenuButtons applies them.
     */
    private boolean mVisualizzaArchivio = false;
    private boolean mVisualizzaBack = false;
    private boolean mVisualizzaPreferiti = false;
    private TextView textArchivio;
    private ArchivioArretrati archivioarretrati;

    /* PAYWALL*/
    private PaywallDialogEdition paywallDialog;
    /**
     * Holds newspaper, edition, issue, description and position of the issue behind the current
     * paywall. It is null until apriPaywall runs, and login, credit use and purchase read it back
     * to reopen that issue.
     */
    private Bundle bundlePaywall;
    public View loadingView;
    private List<PaywallData> responsePaywall;
    private String pricePaywall;
    private InAppPurchases inAppPurchases;
    /**
     * Drawer position reselected after back navigation. It is updated only by drawer clicks on
     * items with a null id, and it starts at 1, the same item the logo button selects.
     */
    private int menuPosition = 1;
    public ApplicationDS applicationDS;
    /**
     * True only while a login started from the paywall is pending. onLoginDone reopens the issue
     * only in that case, and login and logout both clear it.
     */
    private boolean isFromPaywall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached application object, read for the offline flag, the service map and the arretrati
        // list.
        applicationDS = (ApplicationDS) getApplication();

            setContentView(R.layout.activity_edicolacontainer);

            //Lock portrait orientation on normal-size screens.

        if (Utility.isNormalScreen(getApplicationContext()))
            Utility.lockOrientationPortrait(EdicolaContainer.this);

            this.activity = this;

            // Shared purchase helper. The paywall dialog, restore-purchase and onActivityResult
            // all use this instance, and onDestroy releases it.
            inAppPurchases = new InAppPurchases(this);

            loadingView = findViewById(R.id.loading_view);
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarEdicola);
            // Tints the indeterminate spinner light gray. SRC_IN keeps the drawable's own shape
            // and replaces only its colour.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);

            mBtnProfilo = findViewById(R.id.btn_profilo);
            mBtnArchivio = findViewById(R.id.btn_archivio);
            mBtnBack = findViewById(R.id.btn_back);
            mBtnMenu = (ImageView) findViewById(R.id.icon_menu);
            btnLogo = (ImageView) findViewById(R.id.btn_logo);
            mBtnFavourite = findViewById(R.id.btn_preferiti);
            textArchivio = (TextView) findViewById(R.id.textArchivio);
            mBtnDrawerS = (ImageView) findViewById(R.id.btn_drawer_smartphone);
            mBtnDeleteAllPref = findViewById(R.id.btn_deleteAll_pref);
            mDeletePref = (ImageView) findViewById(R.id.btn_delete_pref);

            // Returns to the home newsstand, using the phone variant at newspaper 0 on normal
            // screens and the tablet Edicola without delay elsewhere. It then pops one back-stack
            // entry and selects drawer item 1.
            btnLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (Utility.isNormalScreen(activity)) {
                            apriEdicolaSmartphone(0);
                        } else {
                            apriEdicola(false);
                        }
                    getSupportFragmentManager().popBackStack();
                    mMenuDrawer.setSelectedItem(1);
                }
            });

            mBtnDrawerS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // archivioarretrati is assigned only in apriArchivioArretrati, which is also
                    // where this button is made visible on normal screens.
                    archivioarretrati.apriChiudiDrawer();
                }
            });

            mBtnArchivio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the downloaded (offline) archive with the 350 ms slide delay and marks
                    // drawer item 2.
                    apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
                    mMenuDrawer.setSelectedItem(2);
                }
            });

        mBtnProfilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apriLogin();
            }
        });

        mBtnFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favourites open without delay on the back stack, and drawer item 4 is
                    // selected to match.
                    apriPreferiti();
                    mMenuDrawer.setSelectedItem(4);
                }
            });

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // serve controllo per indietro nel caso in cui sia nei preferiti
                    if (getSupportFragmentManager().getBackStackEntryCount() > 2) {
                        getSupportFragmentManager().popBackStack();
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
                        getSupportFragmentManager().popBackStack();
                        mBtnBack.setVisibility(View.GONE);
                        mBtnMenu.setVisibility(View.VISIBLE);
                    } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        getSupportFragmentManager().popBackStack();
                    }

                    // Whatever the stack size, the drawer highlight goes back to the last position
                    // stored from a drawer click.
                    mMenuDrawer.setSelectedItem(menuPosition);

                }
            });

            // The watcher's starting state is the opposite of the stored offline flag, so its
            // first report is compared against the mode the app is already in.
            startCheckConnection(!applicationDS.isApplicationOffline());

            mMenuDrawer = new MenuDrawer(this);
            // All drawer clicks go through onItemClick, which dispatches on the item's action
            // string.
            mMenuDrawer.setOnItemClickListener(onItemClick);


            // The first screen depends on screen size. In offline mode both methods open the
            // offline archive instead.
            if (Utility.isNormalScreen(this)) {
                apriEdicolaSmartphone(0);
            } else {
                apriEdicola(false);
            }

        // Clears any touch block left on the window, since showProgressBar sets
        // FLAG_NOT_TOUCHABLE.
        hideProgressBar();
    }


    @Override
    protected void onResume() {
        // Lets the drawer refresh its state and clears the progress overlay before any reload
        // decision is made.
        mMenuDrawer.onResume();
        hideProgressBar();

        DSLog.e(TAG, "onResume");

        // When the application asks for a reload, reloadEdicola relaunches the app and finishes
        // this instance, so the steps after it still run on an activity that is finishing.
        if(((ApplicationDS)getApplication()).checkReload())
            reloadEdicola();

        checkUsername();

        // The awake flag is true between onResume/onRestart and onStop/onDestroy. The connection
        // callbacks act only while it is true.
        PrefUtil.getInstance().setIsAwake(true);

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets the drawer store its own state in the same bundle after the framework has written
        // its own entries.
        mMenuDrawer.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The guard covers a watcher that was never assigned. Interrupting it stops connection
        // callbacks from running after this activity is destroyed.
        if(checkConnection != null)
            checkConnection.interrupt();

        PrefUtil.getInstance().setIsAwake(false);
        // Releases the purchase helper created in onCreate.
        inAppPurchases.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

        PrefUtil.getInstance().setIsAwake(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        PrefUtil.getInstance().setIsAwake(true);
    }

    /**
     * Both callbacks are guarded by the app-wide offline flag, so a repeated report of the same
     * state does nothing. Going online clears the flag and restarts the activity through
     * reloadEdicola. Going offline sets the flag, switches the drawer to offline, and reopens
     * home, which now leads to the offline archive.
     */
    private void startCheckConnection(boolean isOnline) {
        checkConnection = new CheckNetworkConnection(this, isOnline);
        checkConnection.setOnConnectionChangedListener(new CheckNetworkConnection.OnConnectionChanged() {
            @Override
            public void online() {
                ApplicationDS application = (ApplicationDS) getApplication();

                // The awake check keeps a stopped activity from restarting the app when the
                // network returns.
                if (application.isApplicationOffline() && PrefUtil.getInstance().getIsAwake()) {
                    application.setApplicationOffline(false);
                    reloadEdicola();
                }
            }

            @Override
            public void offline() {
                ApplicationDS application = (ApplicationDS) getApplication();

                if (!application.isApplicationOffline() && PrefUtil.getInstance().getIsAwake()) {
                    application.setApplicationOffline(true);
                    // The drawer is switched before the screen change so it shows offline items
                    // when the archive opens.
                    mMenuDrawer.offline();

                    if (Utility.isNormalScreen(EdicolaContainer.this)) {
                        apriEdicolaSmartphone(0);
                    } else {
                        apriEdicola(false);
                    }

                    Toast.makeText(EdicolaContainer.this, "Sei in Modalità Offline", Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Resets the archive, profile and favourite buttons and shows the back arrow only while
     * online, then applies the result at once. Callers that go on to apriFragment apply the same
     * flags again there.
     */
    public void nascondiMenu() {
        mVisualizzaArchivio = false;
        mVisualizzaProfilo = false;
        mVisualizzaPreferiti = false;
        if(!((ApplicationDS)getApplication()).isApplicationOffline()) {
            mVisualizzaBack = true;
        }else{
            mVisualizzaBack = false;
        }
        refreshMenuButtons();
    }
    /**
     * Like the next three setters, this does not refresh the bar. The change appears at the next
     * refreshMenuButtons call.
     */
    public void visualizzaPreferiti(){
        mVisualizzaPreferiti = true;
    }

    public void visualizzaProfilo() {
        mVisualizzaProfilo = true;
    }

    public void visualizzaArchivio() {
        mVisualizzaArchivio = true;
    }

    public void visualizzaMenu() {
        mVisualizzaBack = false;
    }

    public void visualizzaBack() {
        // The back arrow and the profile button are not shown together, so choosing back also
        // clears the profile flag.
        mVisualizzaProfilo = false;
        mVisualizzaBack = true;
    }

    /**
     * Each flag drives one button. The back flag chooses between the back arrow and the menu icon,
     * so exactly one of the two is visible. On normal screens a visible profile button hides the
     * phone drawer toggle. Both favourite-delete buttons are hidden on every call, so a screen
     * that needs them must show them after this runs.
     */
    public void refreshMenuButtons() {
        if(mVisualizzaArchivio) {
            mBtnArchivio.setVisibility(View.VISIBLE);
        }
        else{
            mBtnArchivio.setVisibility(View.GONE);
        }
        if (mVisualizzaProfilo) {
            mBtnProfilo.setVisibility(View.VISIBLE);
            if(Utility.isNormalScreen(getApplicationContext()))
                mBtnDrawerS.setVisibility(View.GONE);
        }
        else{
            mBtnProfilo.setVisibility(View.GONE);
        }
        if (mVisualizzaPreferiti){
            mBtnFavourite.setVisibility(View.VISIBLE);
        }
        else{
            mBtnFavourite.setVisibility(View.GONE);
        }
        if (mVisualizzaBack){
            mBtnMenu.setVisibility(View.GONE);
            mBtnBack.setVisibility(View.VISIBLE);
        }
        else {
            mBtnBack.setVisibility(View.GONE);
            mBtnMenu.setVisibility(View.VISIBLE);
        }
        mDeletePref.setVisibility(View.GONE);
        mBtnDeleteAllPref.setVisibility(View.GONE);

    }

    /**
     * The checks are separate ifs, not else-ifs, so an action is tested against every rule. Exact
     * matches are used for fixed actions and prefix matches for actions that carry extra dot
     * segments, such as open.browser.<service>.
     */
    private MenuDrawer.OnItemClick onItemClick = new MenuDrawer.OnItemClick() {
        @Override
        public void onClick(MenuItem item, int position) {
            if(item.getAction().equals("open.offline")) {
                reloadEdicola();
            }
            if(item.getAction().equals("open.home")) {
                apriEdicola(false);
            }
            if(item.getAction().startsWith("open.newspaper")) {
                // The item's order becomes the newspaper_position argument of the phone newsstand.
                apriEdicolaSmartphone(item.getOrder());
            }
            if(item.getAction().equals("open.arretrati")) {
                apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_ONLINE, true);
            }
            if(item.getAction().equals("open.archivio")) {
                apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
            }
            // OPEN URL WEBCHILD
            if(item.getAction().startsWith("open.webview")) {
                // The whole action string is passed, and apriWebChild stores it under "action"
                // because both flags default to false.
                apriWebChild(item.getAction());
            }

            if(item.getAction().startsWith("open.browser")) {
                apriBrowser(item.getAction());
            }

            if(item.getAction().startsWith("open.profilo")) {
                apriLogin();
            }

            if(item.getAction().startsWith("open.preferiti")){
                apriPreferiti();
            }
            if(item.getAction().startsWith("open.memoria")){
                apriMemoriaOccupata();
            }
            // Only items with a null id update menuPosition, so other items leave the
            // back-navigation highlight unchanged.
            if(item.getId() == null){
                menuPosition = position;
            }
        }
    };

    /**
     * Opens the storage screen on the back stack after the 350 ms delay and hides the phone drawer
     * toggle on normal screens.
     */
    private void apriMemoriaOccupata(){
        nascondiMenu();
        apriFragment(new MemoriaOccupata(), true,true);
        mMenuDrawer.chiudiMenu();
        if(Utility.isNormalScreen(getApplicationContext()))
            mBtnDrawerS.setVisibility(View.GONE);
    }

    /**
     * Opens the archive in online or offline mode and preselects the highlighted edition.
     * selected_child is the index, in the first arretrati entry, of the edition equal to the
     * service map's highlighted edition. The loop keeps the last match, and the index stays 0 when
     * none match. Example: editions [A, B, C] with B highlighted gives 1. When getArretrati() is
     * null, no selected_child is stored.
     */
    private void apriArchivioArretrati(ArchivioArretratiAdapter.Type type, boolean hasDelay) {
        nascondiMenu();
        archivioarretrati = new ArchivioArretrati();
        Bundle bundle = new Bundle();
        if (applicationDS.getArretrati() != null) {
            int index = 0;
            for (int i = 0; i < applicationDS.getArretrati().get(0).getEditions().size(); i++) {
                if (applicationDS.getArretrati().get(0).getEditions().get(i).getEdition().equals(applicationDS.getServiceMap().get(ServiceEnum.HIGhLIGHTED_EDITION.getName())))
                    index = i;
            }
            bundle.putInt("selected_child", index);
        }
        // The archive mode travels as a Serializable enum under the key "TYPE".
        bundle.putSerializable("TYPE", type);
        archivioarretrati.setArguments(bundle);
        apriFragment(archivioarretrati, hasDelay,true);
        // Only the phone layout gets the archive drawer toggle, which calls
        // archivioarretrati.apriChiudiDrawer on the fragment created just above.
        if(Utility.isNormalScreen(getApplicationContext()))
            mBtnDrawerS.setVisibility(View.VISIBLE);
        else
            mBtnDrawerS.setVisibility(View.GONE);
    }

    /**
     * Closes the drawer, dismisses any dialog already open and builds a new LoginDialog on each
     * call, so callbacks never reach a stale dialog. Each login or logout callback calls
     * checkUsername to refresh the name in the drawer.
     */
    public void apriLogin() {
        mMenuDrawer.chiudiMenu();

        if (loginDialog != null) {
            loginDialog.dismiss();
            hideProgressBar();
        }

            loginDialog = new LoginDialog();

        gigyaHelper = GigyaHelper.getInstance(activity);
        loginDialog.setLoginCallback(new LoginDialog.LoginUserInterface() {
            @Override
            public void onLoginDone(String username, String password) {
                // A login started from the paywall waits 2000 ms, then dismisses the paywall and
                // calls apriIssue again with the stored arguments. isFromPaywall is cleared at
                // once so the next plain login does not reopen the issue.
                gigyaHelper.normalLogin(username, password, activity);
                checkUsername();
                if(bundlePaywall != null && isFromPaywall){
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            paywallDialog.dismiss();
                            apriIssue(bundlePaywall.getString("NEWSPAPER"),bundlePaywall.getString("EDITION"), bundlePaywall.getString("ISSUE"),bundlePaywall.getString("ISSUE_DESCRIPTION"),bundlePaywall.getInt("POSITION"));
                        }
                    }, 2000);
                }
                isFromPaywall = false;
            }

            @Override
            public void onFBLoginDone() {
                // Social login goes through the same helper with a provider constant, and the
                // drawer name is refreshed right after.
                gigyaHelper.loginWithSocialService(GigyaHelper.Provider.FACEBOOK, activity);
                checkUsername();
            }

            @Override
            public void onTwitterLoginDone() {
                gigyaHelper.loginWithSocialService(GigyaHelper.Provider.TWITTER, activity);
                checkUsername();
            }

            @Override
            public void onGoogleLoginDone() {
            }

            @Override
            public void onDoLogout(LoginDialog.LogoutUserInterface logout) {
                // The dialog's logout listener is passed to the helper. Logging out also drops any
                // pending paywall reopen.
                gigyaHelper.logout(activity, logout);
                checkUsername();
                isFromPaywall = false;
            }

            @Override
            public void onRestorePurchase() {
                try {
                    // The progress overlay blocks touches until onFinished shows its alert and
                    // hides it. The dialog is dismissed right after the request starts, without
                    // waiting for the result.
                    showProgressBar();
                    inAppPurchases.restorePurchases(activity, null, new InAppPurchases.OnRestoreListener() {
                        @Override
                        public void onFinished() {
                            alertErrore("Ripristino completato");
                            hideProgressBar();
                        }
                    });
                    loginDialog.dismiss();
                } catch (JSONException | RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is shown through the fragment manager, with its class name as tag.
        loginDialog.show(getSupportFragmentManager(), LoginDialog.class.getSimpleName());

        checkUsername();
    }

    /**
     * Opens favourites without delay on the back stack. The phone drawer toggle is hidden first
     * because the favourites screen has no archive drawer.
     */
    public void apriPreferiti(){
        nascondiMenu();
        mMenuDrawer.chiudiMenu();
        Preferiti preferiti = new Preferiti();
        if(mBtnDrawerS.getVisibility() == View.VISIBLE)
            mBtnDrawerS.setVisibility(View.GONE);
        apriFragment(preferiti,false,true);
    }

    /**
     * While online, opens the phone newsstand on the given newspaper position, replacing the
     * current screen without adding a back-stack entry. While offline, it opens the downloaded
     * archive instead.
     */
    public void apriEdicolaSmartphone(int order) {
        if(!((ApplicationDS)getApplication()).isApplicationOffline()) {
            SEdicola edicola = new SEdicola();
            Bundle args = new Bundle();
            args.putInt("newspaper_position", order);
            edicola.setArguments(args);

            apriFragment(edicola, false);
        } else{
            apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
        }
        checkUsername();
    }

    /**
     * Tablet counterpart of apriEdicolaSmartphone, with the same offline fallback. The new Edicola
     * is not added to the back stack.
     */
    public void apriEdicola(boolean hasDelay) {

        if(!((ApplicationDS)getApplication()).isApplicationOffline()) {
            apriFragment(new Edicola(), hasDelay);

        } else{
            apriArchivioArretrati(ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE, true);
        }
        checkUsername();
    }

    /**
     * Disables the logo, sets the bar for the offline screen (archive and favourites on tablets,
     * nascondiMenu on phones), clears the drawer selection and stops the connection watcher. It
     * then opens EdicolaOffline without delay or back stack, and the tablet flags set here take
     * effect in the refreshMenuButtons inside apriFragment.
     */
    private void apriEdicolaOffline() {
        btnLogo.setClickable(false);
        if (!Utility.isNormalScreen(this)){
            mVisualizzaArchivio = true;
            mVisualizzaPreferiti = true;
            mVisualizzaProfilo = false;
        }else{
            nascondiMenu();
        }

        mMenuDrawer.setSelectedItem(-1);

        //Chiudi Menu
        mMenuDrawer.chiudiMenu();

        //Ferma servizio di controllo connessione rete
        checkConnection.interrupt();

        apriFragment(new EdicolaOffline(), false, false);
    }

    /**
     * Uses the third dot-separated segment as the service name. Example: "open.browser.news" gives
     * "news". An action with fewer than three segments raises ArrayIndexOutOfBoundsException here.
     */
    public void apriBrowser(String itemAction) {
        loadFromAction(itemAction.split("\\.")[2]);
    }

    /**
     * Looks up the service URL on the network executor and returns to the UI thread for both
     * outcomes. The first entry's URL is opened with ACTION_VIEW in an external app, and an empty
     * result or null URL shows a toast.
     */
    public void loadFromAction(final String action) {
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        KabotoResponse resp = CallAPI.getServiceUrl(activity, action);
                        if(resp.getResult().getData() != null && resp.getResult().getData().size() > 0 && resp.getResult().getData().get(0).getUrl() != null ) {
                            final String loadingUrl = resp.getResult().getData().get(0).getUrl();
                            activity.runOnUiThread(new Runnable() {
                                                               public void run() {
                                                                   Intent mIntent=new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(loadingUrl));
                                                                   startActivity(mIntent);
                                                               }
                                                           }
                            );
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                                               public void run() {
                                                                   Toast.makeText(activity,"Error loading page, check your internet connection",Toast.LENGTH_SHORT).show();
                                                               }
                                                           }
                            );
                        }
                    }
                });
    }

    public void apriWebChild(String urlOrAction) {
        apriWebChild(urlOrAction,false,false);
    }

    /**
     * Exactly one bundle key is set. "url" and "data" also clear the drawer selection, while
     * "action" leaves it as the drawer click set it. The fragment opens on the back stack after
     * the 350 ms delay.
     */
    public void apriWebChild(String urlOrAction, boolean isUrl, boolean isData) {
        nascondiMenu();

        //Chiudi Menu
        mMenuDrawer.chiudiMenu();

        WebChildFragment webChild = new WebChildFragment();
        Bundle bundle = new Bundle();
        webChild.setArguments(bundle);

        if(isUrl) {
            bundle.putString("url", urlOrAction);
            mMenuDrawer.setSelectedItem(-1);
        } else if(isData) {
            bundle.putString("data", urlOrAction);
            mMenuDrawer.setSelectedItem(-1);
        } else {
            bundle.putString("action", urlOrAction);
        }
        apriFragment(webChild, true,true);
    }

    /**
     * Public entry point. Screens opened through it never go on the back stack.
     */
    public void apriFragment(Fragment fragment, boolean hasDelay) {
        apriFragment(fragment, hasDelay, false);
    }

    /**
     * The button bar is refreshed and mFragment is set at once, even when the transaction itself
     * runs 350 ms later. Stacked screens get all four animations so popping slides them back, and
     * they are recorded under the name "NEWS". commitAllowingStateLoss avoids the
     * IllegalStateException that commit throws after onSaveInstanceState, at the cost of losing
     * the change if state is restored.
     */
    private void apriFragment(final Fragment fragment, boolean hasDelay, final boolean isStack) {
        refreshMenuButtons();

        mFragment = fragment;

        Handler handler = new Handler();
        if (hasDelay) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if(isStack) {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left, R.anim.move_in_left, R.anim.move_out_right).replace(R.id.container_fragment, fragment).addToBackStack("NEWS").commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left).replace(R.id.container_fragment, fragment).commitAllowingStateLoss();
                    }
                }
            }, 350);
        } else {
            if(isStack) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).addToBackStack("NEWS").commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, fragment).commitAllowingStateLoss();
            }
        }

        // The overlay is hidden before a delayed transaction has run.
        hideProgressBar();
    }

    /**
     * Records the background start time, then relaunches the app's launch activity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this instance, so all state held in these fields is
     * rebuilt from scratch.
     */
    public void reloadEdicola() {
        ((ApplicationDS)getApplication()).startBackgroundTime();
        Intent it = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        it.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(it);
        finish();
    }

    public void checkUsername() {
        // The drawer reads the current user itself, given this activity.
        mMenuDrawer.setUsername(this);
    }

    /**
     * super.onBackPressed is never called, so this method alone decides what back does. With
     * stacked screens it pops one only while online, so offline a press with entries changes
     * nothing but the transition. With an empty stack the first press shows a toast and counts it,
     * the count resets after 2000 ms, and a second press within that window clears the background
     * time and finishes.
     */
    @Override
    public void onBackPressed() {
        boolean exit = false;

        if (getSupportFragmentManager().getBackStackEntryCount() < 1) {
            exit = true;
        } else {
            if(!((ApplicationDS)getApplication()).isApplicationOffline()) {
                getSupportFragmentManager().popBackStack();
                mMenuDrawer.setSelectedItem(menuPosition);
            }
        }

        if (exit && backpressedCount > 0) {
            ((ApplicationDS)getApplication()).setStarting_background_time(0);
            finish();
        } else {
            if (exit) {
                Toast.makeText(getApplicationContext(), "Premere ancora per uscire dall'applicazione", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backpressedCount = 0;
                    }
                }, 2000);

                backpressedCount++;
            }
        }

        // Runs on every press, whether or not the activity is finishing.
        overridePendingTransition(R.anim.move_out_right, R.anim.move_out_right);
        checkUsername();
    }

    /**
     * Opens from the first page with no target article, using -1 as articleId.
     */
    public void apriIssue(final String newspaper, final String edition, final String issue, final String issueDescription, final int tipoLettura) {
        apriIssue(newspaper, edition, issue, issueDescription, 0, tipoLettura, -1);
    }

    /**
     * An issue already in the download database opens in the reader with no network call.
     * Otherwise the progress overlay blocks touches while the server authorizes the issue on the
     * network executor, and the response is handled on the UI thread. "OK" opens the reader. A
     * no-access code opens the paywall only if some paywall object has offers. Other known codes
     * show their own messages, and everything else, including a null response, shows the generic
     * error.
     */
    public void apriIssue(final String newspaper, final String edition, final String issue, final String issueDescription, final int page, final int tipoLettura, final int articleId) {


        ConfigurationDB configDB = new ConfigurationDB(this.getApplicationContext());
        it.telnomex.rest.model.edicola.Issue apiConfDownload = configDB.getDownloadedIssue(newspaper, issue, edition);


        // The download check is a synchronous database read on the calling thread.
        if (apiConfDownload != null) {
            apriSfoglio(newspaper, edition, issue, page, false, articleId);
        } else {
                showProgressBar();
            AppExecutors.getInstance().networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    final AuthIssueResponse response = CallAPI.getAuthIssue(activity, newspaper, edition, issue);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (response != null && "OK".equals(response.getStatus())) {
                                apriSfoglio(newspaper, edition, issue, page, false, articleId);
                            } else if (response != null) {
                                if ("DEVICE_AUTH_ISSUE_KO_NO_ACCESS".equals(response.getResult().getCode())) {

                                    // At least one paywall object must carry a non-empty offer
                                    // list, otherwise the edition is reported as not purchasable.
                                    if (getResponsePaywall(response.getResult().getData().getPaywallObject()).size() > 0) {
                                        apriPaywall(response.getResult().getData().getPaywallObject(), response.getResult().getData().getPaywallString(), newspaper, edition, issue, issueDescription, tipoLettura);
                                    } else {
                                        alertErrore("L'edizione selezionata non è momentaneamente acquistabile.");
                                    }

                                } else if ("DEVICE_AUTH_KO_SOGLIE_MOBILE_FINISHED".equals(response.getResult().getCode())) {
                                    alertErrore("Hai raggiunto il numero massimo di device utilizzabili.");
                                } else if ("USER_AUTH_ISSUE_KO_NO_EDITION".equals(response.getResult().getCode())) {
                                    alertErrore(response.getResult().getMsg());
                                } else if ("DEVICE_AUTH_ISSUE_KO_NO_EDITION".equals(response.getResult().getCode())) {
                                    alertErrore(response.getResult().getMsg());
                                } else {
                                    alertErrore("Si è verificato un errore, riprova più tardi");
                                }
                            } else {
                                alertErrore("Si è verificato un errore, riprova più tardi");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Keeps only paywall objects whose offer list is non-null and non-empty. Example: objects with
     * lists of size 0, 2 and null keep just the second.
     */
    private ArrayList getResponsePaywall(List<PaywallObject> response) {
        ArrayList<PaywallObject> paywalls = new ArrayList<>();
        for ( int i = 0; i < response.size(); i++) {
            if (response.get(i).getPaywall() != null && response.get(i).getPaywall().size() > 0) {
                paywalls.add(response.get(i));
            }
        }
        return paywalls;
    }

    /**
     * Stores the issue's identifiers in bundlePaywall, which also becomes the dialog's arguments,
     * then adds the dialog through a state-loss-tolerant transaction. The callbacks lead to credit
     * use, a store purchase or login, and each path later reopens the issue from bundlePaywall.
     */
    public void apriPaywall(List<PaywallObject> response, String paywallString, final String newspaper, final String edition, final String issue, final String issueDescription, int tipoLettura) {
        hideProgressBar();

        paywallDialog = PaywallDialogEdition.newInstance(response, paywallString);
        bundlePaywall = new Bundle();
        bundlePaywall.putString("PACKAGE_NAME", activity.getPackageName());
        // The paywall button configuration comes as a string from the service map under the
        // PAYWALL_BUTTONS key.
        bundlePaywall.putString("PAYWALLJSON", applicationDS.getServiceMap().get(ServiceEnum.PAYWALL_BUTTONS.getName()));
        bundlePaywall.putString("NEWSPAPER",newspaper);
        bundlePaywall.putString("EDITION",edition);
        bundlePaywall.putString("ISSUE",issue);
        bundlePaywall.putString("ISSUE_DESCRIPTION",issueDescription);
        bundlePaywall.putInt("POSITION", tipoLettura);
        paywallDialog.setArguments(bundlePaywall);
        paywallDialog.setInAppPurchaseObject(inAppPurchases);
        paywallDialog.setPaywallCallback(new PaywallDialogEdition.PaywallCallback() {
            @Override
            public void onScalareSelected(String idPackage, String idScalare) {
                usaScalare(idPackage, idScalare);
            }

            @Override
            public void onSingleCopySelected(Activity activity, String sku, String price, int copyPrice) {
                // The displayed price is kept in pricePaywall before the purchase flow starts.
                pricePaywall = price;

                // copyPrice 2 passes false as the third argument of openPurchase, and any other
                // value passes true.
                if (copyPrice == 2) {
                    inAppPurchases.openPurchase(activity, sku, false);
                } else {
                    inAppPurchases.openPurchase(activity, sku, true);
                }
            }

            @Override
            public void onLoginSelected() {
                // Marks the login as coming from the paywall so onLoginDone reopens the issue
                // afterwards.
                isFromPaywall = true;
                apriLogin();
            }
        });
        getSupportFragmentManager().beginTransaction().add(paywallDialog, PaywallDialogEdition.TAG).commitAllowingStateLoss();
    }

    /**
     * Spends a credit on the network executor and handles the reply on the UI thread. "OK" reopens
     * the issue through apriIssue after 1500 ms and toasts the available count, which is used both
     * to pick the plural form and as its format argument. Other statuses say no credits are left,
     * and a null reply shows a generic error.
     */
    private void usaScalare(final String idPackage, final String idScalare ) {

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final ScalareResponse response = CallAPI.getScalare(activity, idPackage, idScalare);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null) {
                            if ("OK".equals(response.getStatus())) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override public void run() {
                                        apriIssue(bundlePaywall.getString("NEWSPAPER"),
                                                bundlePaywall.getString("EDITION"),
                                                bundlePaywall.getString("ISSUE"),
                                                bundlePaywall.getString("ISSUE_DESCRIPTION"),
                                                bundlePaywall.getInt("POSITION"));
                                    }
                                }, 1500);
                                Toast.makeText(activity,getResources().getQuantityString(R.plurals.uso_scalare, response.getResult().getData().getScalare().getAvailable(),response.getResult().getData().getScalare().getAvailable()),Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(activity, "Non hai a disposizione nessuno scalare", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "Si è verificato un problema, riprovare più tardi", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Hides the overlay, logs the reader opening for analytics and starts the reader activity with
     * the full service map.
     */
    private void apriSfoglio(String newspaper, String edition, String issue, int page, boolean isDownloaded, int articleId) {
        hideProgressBar();
        /* Tracciamento apertura sfogliatore */
        DSAnalytics.openFlipper(getApplicationContext(), newspaper, edition, issue);

        Flipper.startActivity(this, newspaper, edition, issue, page, isDownloaded, articleId, applicationDS.getServiceMap());
    }

    /**
     * The dialog cannot be cancelled, so only its OK button closes it. It also hides the progress
     * overlay, so each error path here unblocks touches.
     */
    private void alertErrore(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EdicolaContainer.this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(error);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();

        hideProgressBar();
    }

        /**
         * Code 1001 is forwarded to the current fragment. Code 1003 carries a store purchase: it
         * needs RESULT_OK, an inner response code of 0 and non-null purchase data and signature.
         * productId and purchaseToken are parsed from the purchase JSON, the server is notified,
         * and on success the reader opens the paywalled issue at page 0. Every code is still
         * passed to super at the end.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            DSLog.e(TAG, "onActivityResult CALLED");
            if (requestCode == 1001) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }

            // INAPP purchases
            if (requestCode == 1003) {
                int responseCode = data.getIntExtra("EXTRA_RESULT_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // A failed or cancelled purchase does nothing here, so the paywall dialog stays as
                // it was.
                if (resultCode == RESULT_OK && responseCode == 0 && purchaseData != null && dataSignature != null) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        String token = jo.getString("purchaseToken");

                        DSLog.d(TAG, "SKU " + sku);

                        inAppPurchases.sendAquistaAbbonamento(activity, sku, token, purchaseData, dataSignature, new InAppPurchases.OnPurchaseListener() {
                            @Override
                            public void onSuccess() {
                                // Page 0 and article -1 open the issue from its start, using the
                                // identifiers saved when the paywall was opened.
                                apriSfoglio(bundlePaywall.getString("NEWSPAPER"),bundlePaywall.getString("EDITION"), bundlePaywall.getString("ISSUE"), 0, false, -1);
                            }

                            @Override
                            public void onFailed() {
                                alertErrore("Acquisto non completato");
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed purchase JSON is only printed, and no server call is made.
                        e.printStackTrace();
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while the overlay is visible. Every call
     * must be paired with hideProgressBar, which clears it.
     */
    public void showProgressBar() {
        loadingView.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public void hideProgressBar() {
        // The flag is cleared before the overlay is hidden, and calling this when nothing is shown
        // has no further effect.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }

}
