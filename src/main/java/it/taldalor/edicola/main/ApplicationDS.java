/*
 * Application object that starts crash reporting, logging, analytics and preferences at launch,
 * then holds app-wide state that other components set and read: newsstand, free and archive item
 * lists, store links, promo strings, menu items, ad and service maps, identifiers and an offline
 * flag. It also records a reference timestamp; checkReload reports whether more than
 * Config.RELOAD_BACKGROUND_TIME has passed since then. startBackgroundTime resets that timestamp,
 * so callers decide which moment the elapsed time is measured from. Nothing here synchronizes
 * access, so all fields are plain last-write-wins values.
 */
package it.taldalor.edicola.main;

import androidx.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;

import it.taldalor.analytics.DSAnalytics;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.PrefUtil;
import it.telnomex.rest.model.arretrati.ArchiveItem;
import it.telnomex.rest.model.edicola.LinkStore;
import it.telnomex.rest.model.edicola.NewsstandItem;
import it.telnomex.rest.model.menu.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationDS extends MultiDexApplication {
    private static final String TAG = "ApplicationDS";
    /**
     * Four promo strings; promoImg and promoLink are read and written through the
     * getPromoBottomImg and getPromoBottomLink accessors.
     */
    private String promo, promoImg, promoLink, promoBottom;

    private List<NewsstandItem> edicolaItems;
    private List<NewsstandItem> freeItems;
    private List<ArchiveItem> arretrati;
    private List<LinkStore> linkStores;
    private Map<String, ArrayList<String>> index_map;
    private ArrayList<MenuItem> menuItems;
    private String network_id;
    private String site_id;
    private String format_id_edicola;
    private String feed_url;
    /**
     * Starts false and changes only through setApplicationOffline.
     */
    private boolean applicationOffline = false;
    private String paywallJson;
    private HashMap<String, String> advMap;
    private HashMap<String, String> serviceMap;
    private String highlightedEdition;
    private String showProfileLabel;

    public String getShowProfileLabel() {
        return showProfileLabel;
    }

    public void setShowProfileLabel(String showProfileLabel) {
        this.showProfileLabel = showProfileLabel;
    }

    public String getHighlightedEdition() {
        return highlightedEdition;
    }

    public void setHighlightedEdition(String highlightedEdition) {
        this.highlightedEdition = highlightedEdition;
    }

    public HashMap<String, String> getServiceMap() {
        return serviceMap;
    }

    public void setServiceMap(HashMap<String, String> serviceMap) {
        this.serviceMap = serviceMap;
    }

    public HashMap<String, String> getAdvMap() {
        return advMap;
    }
    public void setAdvMap(HashMap<String, String> advMap) {
        this.advMap = advMap;
    }

    public String getPaywallJson() {
        return paywallJson;
    }

    public void setPaywallJson(String paywallJson) {
        this.paywallJson = paywallJson;
    }


    public boolean isApplicationOffline() {
        return applicationOffline;
    }

    public void setApplicationOffline(boolean applicationOffline) {
        this.applicationOffline = applicationOffline;
    }

    /**
     * Epoch milliseconds that checkReload measures from; it stays 0 until onCreate calls
     * startBackgroundTime.
     */
    private long starting_background_time = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting starts first so that failures in the setup steps after it can be
        // reported.
        Bugsnag.start(this);
        DSLog.setEnableLog(Config.LOG_ENABLED);
        DSAnalytics.aperturaAPP(getApplicationContext());
        DSAnalyticsFirebase.aperturaApp(getApplicationContext());
        PrefUtil.init(this);

        // onCreate blocks for 250 ms before recording the start time; an interrupt only prints a
        // stack trace and startup continues.
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        startBackgroundTime();

    }

    public void startBackgroundTime() {
        starting_background_time = System.currentTimeMillis();
    }

    public long getStarting_background_time() {
        return starting_background_time;
    }

    public void setStarting_background_time(long starting_background_time) {
        this.starting_background_time = starting_background_time;
    }

    /**
     * The comparison is strict: with RELOAD_BACKGROUND_TIME at 1,800,000 ms, an elapsed time of
     * 1,800,001 ms returns true, while exactly 1,800,000 ms returns false.
     */
    public boolean checkReload() {
        long time_passed = System.currentTimeMillis() - starting_background_time;
        DSLog.e(TAG, "checkReload - time_passed: "+time_passed+" RELOAD_BACKGROUND_TIME: "+Config.RELOAD_BACKGROUND_TIME);
        if (time_passed > Config.RELOAD_BACKGROUND_TIME) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This getter and the free-item and store-link getters create an empty list on first access,
     * so they never return null; a later setter call with null brings that lazy creation back.
     */
    public List<NewsstandItem> getEdicolaItems() {
        if(edicolaItems == null) {
            edicolaItems = new ArrayList<>();
        }
        return edicolaItems;
    }

    public void setEdicolaItems(List<NewsstandItem> edicolaItems) {
        this.edicolaItems = edicolaItems;
    }

    public List<NewsstandItem> getFreeIssueItems() {
        if(freeItems == null) {
            freeItems = new ArrayList<>();
        }
        return freeItems;
    }

    public void setFreeIssueItems(List<NewsstandItem> freeItems) {
        this.freeItems = freeItems;
    }

    public List<LinkStore> getLinkStore() {
        if(linkStores == null) {
            linkStores = new ArrayList<>();
        }
        return linkStores;
    }

    public void setLinkStore(List<LinkStore> linkStores) {
        this.linkStores = linkStores;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getPromoBottom() {
        return promoBottom;
    }

    public void setPromoBottom(String promoBottom) {
        this.promoBottom = promoBottom;
    }

    public String getPromoBottomImg() {
        return promoImg;
    }

    public void setPromoBottomImg(String promoImg) {
        this.promoImg = promoImg;
    }

    public String getPromoBottomLink() {
        return promoLink;
    }

    public void setPromoBottomLink(String promoLink) {
        this.promoLink = promoLink;
    }

    /**
     * Unlike the three list getters above, this and the remaining getters return null until their
     * setter is called.
     */
    public ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(ArrayList<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public List<ArchiveItem> getArretrati() {
        return arretrati;
    }

    public void setArretrati(List<ArchiveItem> arretrati) {
        this.arretrati = arretrati;
    }

    public Map<String, ArrayList<String>> getArchiveIndex() {
        return index_map;
    }

    public void setArchiveIndex(Map<String, ArrayList<String>> index_map) {
        this.index_map = index_map;
    }

    public String getFeed_url() {
        return feed_url;
    }

    public void setFeed_url(String feed_url) {
        this.feed_url = feed_url;
    }

    public String getNetworkId() {
        return network_id;
    }

    public void setNetworkId(String network_id) {
        this.network_id = network_id;
    }

    public String getSiteId() {
        return site_id;
    }

    public void setSiteId(String site_id) {
        this.site_id = site_id;
    }

    public String getFormatId() {
        return format_id_edicola;
    }

    public void setFormatId(String format_id_edicola) {
        this.format_id_edicola = format_id_edicola;
    }
}
