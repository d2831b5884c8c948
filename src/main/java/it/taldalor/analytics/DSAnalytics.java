/*
 * Sends Google Analytics events through one shared tracker. Each public static method fetches the
 * tracker via getAnalytics().getTracker(context), then builds an event with a fixed category and
 * action and, for most of them, a label made from its arguments joined with underscores. The
 * tracker is built from the global_tracker XML resource on the first call and cached in a static
 * map, so every later event goes to that same tracker.
 */
package it.taldalor.analytics;

import android.content.Context;

import it.taldalor.sfogliatore.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class DSAnalytics
{

    /**
     * Created lazily by getAnalytics on first use and then reused by all the static event methods.
     */
    private static DSAnalytics dsAnalytics;

    /**
     * Static cache of trackers; only the APP_TRACKER key is put here, by getTracker.
     */
    private static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName
    {
        APP_TRACKER, // Tracker used only in this app.
    }

    /**
     * Builds the tracker only when the map has no APP_TRACKER entry, so the context matters on the
     * first call alone; later calls return the cached tracker whatever context is passed. Verbose
     * logging is switched on at that same moment, once.
     */
    public synchronized Tracker getTracker(Context context)
    {
        if (!mTrackers.containsKey(TrackerName.APP_TRACKER))
        {
            Tracker t = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
            mTrackers.put(TrackerName.APP_TRACKER, t);

            // verbose logging in Logcat
            GoogleAnalytics.getInstance(context).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }
        return mTrackers.get(TrackerName.APP_TRACKER);
    }

    private static DSAnalytics getAnalytics()
    {
        if(dsAnalytics==null)
            dsAnalytics=new DSAnalytics();

        return dsAnalytics;
    }

    public static void aperturaAPP(Context context)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("APPLICAZIONE").setAction("APERTURA").build());
    }

    public static void openFlipper(Context context, String newspaper, String edition, String issue)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s", newspaper, issue, edition);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("SFOGLIO").setAction("APERTURA").setLabel(label).build());
    }

    public static void aperturaSezione(Context context, String sezione)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("APPVIEW ").setAction(sezione).build());
    }

    public static void downloadCompletato(Context context, String newspaper, String edition, String issue)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s", newspaper, issue, edition);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("SFOGLIO").setAction("DOWNLOAD_COMPLETATO").setLabel(label).build());
    }

    public static void aperturaRicerca(Context context, String newspaper, String edition, String issue)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s", newspaper, issue, edition);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("PAGE_TURNER").setAction("SEARCH_OPEN").setLabel(label).build());
    }

    public static void aperturaPaywall(Context context, String newspaper, String edition, String issue)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s", newspaper, issue, edition);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("EDICOLA").setAction("APERTURA_PAYWALL").setLabel(label).build());
    }

    public static void aperturaArticolo(Context context, String newspaper, String edition, String issue, String article)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s_%s", newspaper, issue, edition, article);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("PAGE_TURNER").setAction("ARTICLE_OPEN").setLabel(label).build());
    }

    public static void login(Context context, String label)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        // Formatting with %s turns a null label into the text null instead of failing.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("NEWSSTAND").setAction("LOGIN").setLabel(String.format("%s",label)).build());
    }

    public static void paywall(Context context, String label)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("NEWSSTAND").setAction("PAYWALL").setLabel(String.format("%s",label)).build());
    }

    public static void cambioPagina(Context context, String newspaper, String edition,String issue, Integer page)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        String label=String.format("%s_%s_%s_%s", newspaper, issue, edition, page);
        mTracker.send(new HitBuilders.EventBuilder().setCategory("PAGE_TURNER").setAction("PAGE_READ").setLabel(label).build());
    }

    public static void menuAction(Context context,String azione)
    {
        Tracker mTracker = getAnalytics().getTracker(context);
        mTracker.send(new HitBuilders.EventBuilder()
            .setCategory("EDICOLA").setAction("MENU_CLICK").setLabel(String.format("%s",azione)).build());

    }
}
