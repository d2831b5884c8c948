/*
 * Runs the launch screen: it shows an animated splash, then loads remote data into the shared
 * ApplicationDS object and opens EdicolaContainer. onCreate starts two independent paths.
 * callService fetches the service configuration on the network executor and may show a splash
 * banner ad. After 2 seconds, a background thread runs this activity's run() method. That method
 * fetches device status, newsstand, menu and back-issue data, stores the results in ApplicationDS,
 * and then asks the main thread to switch activities after 3 more seconds. onDestroy interrupts
 * that thread and clears its field.
 */
package it.taldalor.edicola.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;

import it.db.ConfigurationDB_old;
import it.taldalor.edicola.R;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.CacheUtility;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PrefUtil;
import it.taldalor.utility.Utility;
import it.taldalor.utility.adv.kotlin.AdvCallBack;
import it.taldalor.utility.adv.kotlin.AdvType;
import it.taldalor.utility.adv.kotlin.FactoryAdv;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.ApiEndPointHandler;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.arretrati.ArchiveItem;
import it.telnomex.rest.model.arretrati.ArretratiResponse;
import it.telnomex.rest.model.device_status.DeviceStatus;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.LinkStore;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.model.menu.Menu;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.menu.MenuResponse;
import it.telnomex.rest.response.KabotoData;
import it.telnomex.rest.response.KabotoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements Runnable so that the loader thread can use the activity itself as its
 * body.
 */
public class SplashScreen extends Activity implements Runnable {

    private final String TAG = "SplashScreen";
    /**
     * Set to true only when the newsstand response is null, and published to ApplicationDS at the
     * end of run().
     */
    private boolean offline = false;
    private RelativeLayout splashView;
    /**
     * Assigned only on normal screens; loadSuccess reads it only under the same screen check.
     */
    private LinearLayout splashContainer;
    private ApplicationDS applicationDS;
    /**
     * Created in onCreate, started by the delayed Runnable, and interrupted and cleared in
     * onDestroy.
     */
    private Thread loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationDS = ((ApplicationDS) getApplication());

        // Portrait is forced only on normal-size screens; other screens keep free rotation.
        if(Utility.isNormalScreen(getApplicationContext()))
            Utility.lockOrientationPortrait(this);

        setContentView(R.layout.activity_splashscreen);

        //pulisce la cartella di cache
        CacheUtility.deleteCacheFolder(getApplicationContext());

        // The entry transition is played only on a fresh creation, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.move_in_right, R.anim.move_in_right);
        }

        ImageView mImg;

        mImg = findViewById(R.id.dottedSplash);
        Glide.with(this).load(R.drawable.dotted_splash).asGif().into(mImg);

        splashView = findViewById(R.id.advSplash);
        if(Utility.isNormalScreen(this))
            splashContainer = findViewById(R.id.splashContainerLogo);

        // Called for its effect before any CallAPI request is made; its return value is unused.
        ApiEndPointHandler.getApiService(getApplicationContext());

        callService();

        // Created on the main thread in onCreate, so the delayed Runnable also runs on the main
        // thread.
        Handler handler = new Handler();
        loader = new Thread(this);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check only matters once onDestroy has cleared the field; the new thread runs
                // the activity's loader, not this delayed Runnable.
                if (loader == null) {
                    loader = new Thread(SplashScreen.this);
                }
                loader.start();
                DSLog.d(TAG, "Avviato Thread");
            }
        }, 2000);

        // The migration runs synchronously on the main thread, and the flag is then cleared so it
        // happens only on the first launch.
        if (PrefUtil.getInstance().isFirstRun()) {

            ConfigurationDB_old db = new ConfigurationDB_old(this);
            db.migrateSavedIssues();
            db.migrateSavedBookmarks();

            PrefUtil.getInstance().setFirstRun(false);
        }
    }

    @Override
    public void run() {
        // This flag decides which newsstand variant is requested further down.
        boolean userSubscribed = false;
        DeviceStatus deviceStatus = CallAPI.getDeviceStatus(this);

        // When the network returns a status, it is saved and any username or token is copied. A
        // null user id wipes all stored credentials and the saved status, which sends the switch
        // logic below to its false branch.
        if (deviceStatus != null) {
            AppSettings.saveDeviceStatus(this, deviceStatus);
            if (deviceStatus.getResult().getData().getUsername() != null) {
                AppSettings.setUsername(this, deviceStatus.getResult().getData().getUsername());
            }
            if (deviceStatus.getResult().getData().getToken() != null) {
                AppSettings.setToken(this, deviceStatus.getResult().getData().getToken());
            }
            if (deviceStatus.getResult().getData().getUserId() == null) {
                AppSettings.setToken(this, null);
                AppSettings.setUsername(this, null);
                AppSettings.setNickname(this, null);
                AppSettings.setUserID(this, null);
                AppSettings.saveDeviceStatus(this, null);
            }
        }

        /** Imposto lo switch */
        if (AppSettings.getDeviceStatus(this) != null) {

            // The null check on the Boolean prevents an unboxing NullPointerException.
            if ((AppSettings.getDeviceStatus(this).getResult().getData().getSubscribed() != null) && (AppSettings.getDeviceStatus(this).getResult().getData().getSubscribed())) {

                if (AppSettings.getSwitchStatus(this) == true) {
                    AppSettings.setSwitchStatus(getApplicationContext(), true);
                    userSubscribed = true;
                } else {
                    AppSettings.setSwitchStatus(getApplicationContext(), false);
                }
            } else {
                AppSettings.setSwitchStatus(getApplicationContext(), false);
            }
        } else {
            AppSettings.setSwitchStatus(getApplicationContext(), false);
        }

        EdicolaResponse edicolaResponse = CallAPI.getNewsstand(this, userSubscribed);

        if (edicolaResponse != null) {
            List<NewsstandItem> newsstandItems = new ArrayList<>();

            // Only editions whose auth check passes are kept, and each of their issues receives
            // its edition's newspaper and edition values. A newsstand whose editions all fail is
            // still added, with an empty edition list.
            for (NewsstandItem item : edicolaResponse.getNewsstand()) {
                List<Edition> editionNewsstand = new ArrayList<>();
                for (Edition edition : item.getEditions()) {
                    if (edition.getEdition_check_auth()) {
                        editionNewsstand.add(edition);
                        for (Issue issue : edition.getIssues()) {
                            issue.setNewspaper(edition.getNewspaper());
                            issue.setEdition(edition.getEdition());
                        }
                    }
                }
                item.setEditions(editionNewsstand);
                newsstandItems.add(item);
            }
            applicationDS.setEdicolaItems(newsstandItems);

            List<LinkStore> linkStoreList = new ArrayList<>();

            // Link stores are stored only when the list is non-empty; otherwise ApplicationDS
            // keeps whatever value it already held.
            if (edicolaResponse.getLinkStore() != null && edicolaResponse.getLinkStore().size() > 0) {
                linkStoreList.addAll(edicolaResponse.getLinkStore());
                applicationDS.setLinkStore(linkStoreList);
            }

            // On normal screens, link stores are appended as synthetic newsstand entries after the
            // real ones, and the extended list replaces the one stored above.
            if(Utility.isNormalScreen(this)) {
                if(applicationDS.getLinkStore() != null && applicationDS.getLinkStore().size() > 0) {
                    newsstandItems.addAll(generateFakeNewstands(applicationDS.getLinkStore()));
                    applicationDS.setEdicolaItems(newsstandItems);
                }
            }
        }

        // Stays null unless both the newsstand and the menu responses arrived.
        ArrayList<MenuItem> menuItems = null;

        if (edicolaResponse != null) {
            MenuResponse menuResponse = CallAPI.getMenu(this);
            if (menuResponse != null) {
                menuItems = new ArrayList<>();

                // On normal screens, the menu starts with an "Edicola" header, then one entry per
                // newsstand and one per link store, with orders continuing in sequence. For
                // example, 3 newsstands and 2 link stores give orders 0, 1 and 2, then 3 and 4.
                // The newsstand loop iterates the response list, which does not contain the
                // synthetic entries.
                if (Utility.isNormalScreen(this)) {
                    MenuItem item = new MenuItem();
                    item.setHeader(true);
                    item.setName("Edicola");
                    menuItems.add(item);
                    for (NewsstandItem newsstand : edicolaResponse.getNewsstand()) {
                        item = new MenuItem();
                        item.setHeader(false);
                        item.setName(newsstand.getName());
                        item.setAction("open.newspaper");
                        item.setIcon("menu_icon_newspaper");
                        item.setOrder(edicolaResponse.getNewsstand().indexOf(newsstand));
                        menuItems.add(item);
                    }

                    for (LinkStore linkStore : applicationDS.getLinkStore()) {
                        item = new MenuItem();
                        item.setHeader(false);
                        item.setName(linkStore.getNameStore());
                        item.setAction("open.newspaper");
                        item.setIcon("menu_icon_appstore");
                        item.setOrder((edicolaResponse.getNewsstand().size() + applicationDS.getLinkStore().indexOf(linkStore)));
                        menuItems.add(item);
                    }
                }

                // Each server menu group becomes a header entry followed by its own items, placed
                // after any locally built entries.
                if (menuResponse.getMenu() != null) {
                    for (Menu m : menuResponse.getMenu()) {
                        MenuItem item = new MenuItem();
                        item.setId(m.getId());
                        item.setName(m.getName());
                        item.setHeader(true);
                        menuItems.add(item);
                        for (MenuItem groupItem : m.getItems()) {
                            menuItems.add(groupItem);
                        }
                    }
                }
            }
        } else
            offline = true;


        // Back issues are requested whether or not the newsstand call succeeded.
        ArretratiResponse arretratiResponse = CallAPI.getArretrati(this);

        if (arretratiResponse != null) {
            // Each issue receives its edition's newspaper, edition and edition description.
            for (ArchiveItem item : arretratiResponse.getArchive()) {
                for (Edition edition : item.getEditions()) {
                    for (Issue issue : edition.getIssues()) {
                        issue.setNewspaper(edition.getNewspaper());
                        issue.setEdition(edition.getEdition());
                        issue.setEditionDescription(edition.getEditionDescription());
                    }
                }
            }

            applicationDS.setArretrati(arretratiResponse.getArchive());
        }


        // These values are published only after every request above has finished.
        applicationDS.setApplicationOffline(offline);
        applicationDS.setMenuItems(menuItems);

        // The Handler is created inside the main-thread task so that it binds to the main looper
        // rather than the loader thread. The finish call comes before startActivity, so the splash
        // leaves the back stack.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashScreen.this, EdicolaContainer.class);
                        finish();
                        startActivity(intent);
                    }
                }, 3000);
            }
        });
    }

    /**
     * Each link store becomes a newsstand of type "link_store" holding exactly one edition with
     * exactly one issue. The issue carries the store's cover images and description.
     */
    private List<NewsstandItem> generateFakeNewstands(List<LinkStore> linkStoreList) {
        List<NewsstandItem> generatedNewstands = new ArrayList<>();
        for(LinkStore linkStore : linkStoreList) {
            NewsstandItem newstand = new NewsstandItem();
            newstand.setName(linkStore.getNameStore());
            newstand.setTypeName("link_store");

            List<Edition> editions = new ArrayList<>();
            Edition edition = new Edition();
            edition.setNewspaperDescription(linkStore.getNameStore());
            edition.setEdition("link_store");

            List<Issue> issues = new ArrayList<>();
            Issue issue = new Issue();

            issue.setCoverLow(linkStore.getCoverLow());
            issue.setCoverLow2x(linkStore.getCoverLow2x());
            issue.setCoverHigh(linkStore.getCoverHigh());
            issue.setCoverHigh2x(linkStore.getCoverHigh2x());
            issue.setCoverWidth(linkStore.getCoverWidth());
            issue.setCoverHeight(linkStore.getCoverHeight());
            issue.setNewspaperDescription(linkStore.getNameStore());
            issue.setEdition("link_store");
            issue.setEditionDescription(linkStore.getDescription());
            // The store's package id is stored as the issue id, so consumers of a "link_store"
            // issue read the id as a package id.
            issue.setId(linkStore.getPackageIdStore());

            issues.add(issue);
            edition.setIssues(issues);
            editions.add(edition);
            newstand.setEditions(editions);

            generatedNewstands.add(newstand);
        }
        return generatedNewstands;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
    }


    /**
     * Fetches the service configuration list on the network executor and turns it into a
     * name-to-URL map stored in ApplicationDS. When an entry with a non-null URL exists under
     * "adv_splash", a medium-rectangle Google banner is loaded on the main thread. This runs
     * concurrently with the loader thread, and neither waits for the other.
     */
    private void callService(){
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                KabotoResponse kabotoResponse = CallAPI.getConfServiceDevice(SplashScreen.this);
                if(kabotoResponse != null) {
                    if (kabotoResponse.getResult().getData() != null) {

                        List<KabotoData> kabotoDataList = new ArrayList<>(kabotoResponse.getResult().getData());

                        HashMap<String, String> serviceMap = new HashMap<>();

                        // A name that appears more than once keeps the URL of its last occurrence.
                        for (int i=0; i < kabotoDataList.size(); i++) {
                            serviceMap.put(kabotoDataList.get(i).getName(), kabotoDataList.get(i).getUrl());
                        }
                        applicationDS.setServiceMap(serviceMap);

                        // The key can be present with a null URL, so both checks are needed before
                        // the banner request.
                        if(serviceMap.containsKey("adv_splash") && serviceMap.get("adv_splash") != null) {
                            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<AdSize> adSizes = new ArrayList<>();
                                    adSizes.add(AdSize.MEDIUM_RECTANGLE);
                                    FactoryAdv.getAdv(AdvType.GOOGLE, SplashScreen.this, serviceMap.get("adv_splash"), adSizes, new AdvCallBack() {
                                        @Override
                                        public <T> void loadSuccess(T adv) {
                                            // The ad is added to the advSplash container and
                                            // shown. On normal screens, the logo container is then
                                            // laid out above the ad so the two do not overlap.
                                            splashView.addView((View) adv);
                                            splashView.setVisibility(View.VISIBLE);

                                            if (Utility.isNormalScreen(SplashScreen.this)) {
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) splashContainer.getLayoutParams();
                                                params.addRule(RelativeLayout.ABOVE, R.id.advSplash);
                                                splashContainer.setLayoutParams(params);
                                            }
                                        }

                                        @Override
                                        public <T> void loadFailed(T adv) {

                                            // INVISIBLE hides the ad area but keeps its space in
                                            // the layout.
                                            splashView.setVisibility(View.INVISIBLE);
                                        }

                                        @Override
                                        public <T> void closed(T adv) {

                                        }
                                    }).loadBanner();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
