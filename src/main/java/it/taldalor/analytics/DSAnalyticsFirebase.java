/*
 * Logs named Firebase Analytics events for app start, login and logout, gallery openings, issue
 * downloads, page reads and article openings. Each static method obtains FirebaseAnalytics through
 * getAnalytics().getFirebaseAnalytics(context) and calls logEvent once. Events about a specific
 * issue carry a Bundle of string parameters keyed Testata, Edizione and Issue, plus one extra key
 * where needed, while the others send no parameters.
 */
package it.taldalor.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DSAnalyticsFirebase {

    /**
     * Created lazily by getAnalytics and reused; it holds no state of its own.
     */
    private static DSAnalyticsFirebase dsAnalytics;

    /**
     * Caches nothing here: every call asks FirebaseAnalytics.getInstance for the instance tied to
     * the given context.
     */
    public synchronized FirebaseAnalytics getFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    private static DSAnalyticsFirebase getAnalytics() {
        if (dsAnalytics == null)
            dsAnalytics = new DSAnalyticsFirebase();

        return dsAnalytics;
    }

    //APPLICAZIONE
    public static void aperturaApp(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        // Passing null as the parameter bundle logs the event with no parameters; login, logout
        // and both gallery events do the same.
        mFirebaseAnalytics.logEvent("AvvioApplication", null);
    }

    //USER
    public static void login(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        mFirebaseAnalytics.logEvent("Login", null);
    }

    public static void logout(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        mFirebaseAnalytics.logEvent("Logout", null);
    }

    //GALLERY
    public static void openPhotoGallery(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        mFirebaseAnalytics.logEvent("OpenPhotoGallery", null);
    }

    public static void openVideoGallery(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        mFirebaseAnalytics.logEvent("OpenVideoGallery", null);
    }

    //DOWNLOAD
    public static void beginDownloadIssue(Context context, String newspaper, String edition, String issue) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        // A fresh Bundle is built on each call, and the three values go in as strings under fixed
        // keys; a null argument is stored as null under its key.
        Bundle bundle = new Bundle();

        bundle.putString("Testata", newspaper);
        bundle.putString("Edizione", edition);
        bundle.putString("Issue", issue);

        mFirebaseAnalytics.logEvent("BeginDownloadIssue", bundle);
    }

    /**
     * Uses the same parameter keys as beginDownloadIssue, so both events carry matching newspaper,
     * edition and issue values.
     */
    public static void endDownloadIssue(Context context, String newspaper, String edition, String issue) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        Bundle bundle = new Bundle();

        bundle.putString("Testata", newspaper);
        bundle.putString("Edizione", edition);
        bundle.putString("Issue", issue);

        mFirebaseAnalytics.logEvent("EndDownloadIssue", bundle);
    }

    //SFOGLIO
    public static void numberCurrentPage(Context context, String newspaper, String edition, String issue, String currentPage) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        Bundle bundle = new Bundle();

        bundle.putString("Testata", newspaper);
        bundle.putString("Edizione", edition);
        bundle.putString("Issue", issue);
        bundle.putString("CurrentPage", currentPage);

        // The page number is sent as a string.
        mFirebaseAnalytics.logEvent("PageRead", bundle);
    }

    /**
     * Sends the same three issue keys as the download events, with the title added alongside them.
     */
    public static void aperturaArticolo(Context context, String newspaper, String edition, String issue, String title) {
        FirebaseAnalytics mFirebaseAnalytics = getAnalytics().getFirebaseAnalytics(context);

        Bundle bundle = new Bundle();

        bundle.putString("Testata", newspaper);
        bundle.putString("Edizione", edition);
        bundle.putString("Issue", issue);
        bundle.putString("Titolo", title);

        // The article title is carried in "Titolo".
        mFirebaseAnalytics.logEvent("OpenArticle", bundle);
    }
}
