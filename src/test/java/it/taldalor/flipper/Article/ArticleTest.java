/*
 * Robolectric tests cover the Article activity. DownloadedIssue lays out an issue, one article is
 * read from its SQLite file, and both are handed in as intent extras. The activity loads a bundled
 * asset page and, when that page finishes, passes the article as the JSON argument of
 * javascript:setContent(...); content() plays the page's start and finish to capture that JSON.
 * Other tests cover the analytics event, favourites in ConfigurationDB, the share, mail and print
 * buttons, and that saving an image closes its file. PrintService replaces PrintManager's print so
 * that the print button can be checked.
 */
package it.taldalor.flipper.Article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import backend.BackendRule;
import it.db.ConfigurationDB;
import it.taldalor.analytics.FirebaseEvents;
import it.taldalor.flipper.DownloadedIssue;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ArticleTest.PrintService.class)
public class ArticleTest {

    /** The system print service, which Robolectric lacks: it takes the job and leaves it queued. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The name and attributes of the last print request. They are static so the test can read
         * them after the activity made the call.
         */
        static String jobName;
        static PrintAttributes attributes;

        /**
         * The real PrintManager, which is handed to each job the shadow builds.
         */
        @RealObject
        private PrintManager manager;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) throws Exception {
            jobName = name;
            attributes = attrs;
            // PrintJob has no public constructor, so the (PrintJobInfo, PrintManager) constructor
            // is opened by reflection and given an empty info.
            Constructor<PrintJob> job = PrintJob.class.getDeclaredConstructor(PrintJobInfo.class, PrintManager.class);
            job.setAccessible(true);
            return job.newInstance(new PrintJobInfo(), manager);
        }

        @Implementation
        protected PrintJobInfo getPrintJobInfo(PrintJobId id) {
            return new PrintJobInfo();
        }
    }

    /**
     * The bundled asset page the activity must load first; content() checks for it.
     */
    private static final String PAGE = "file:///android_asset/article_telnoMex/index.html";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens the activity with the "article" and "timone" extras, then lets 300 ms of main-looper
     * time pass before it returns.
     */
    private Article open(it.db.models.Article article, Timone timone) {
        Article activity = Robolectric.buildActivity(Article.class, new Intent(app, Article.class)
                .putExtra("article", article).putExtra("timone", timone)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Loads the article with the given id from the laid-out SQ/NAZ/20240105 issue. The SQLite path
     * depends on the timone's version folder.
     */
    private Article open(int articleId) throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        return open(SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(timone.getPathFolderVersion(app)), articleId), timone);
    }

    /** Lets the web view load the asset page as a device does and returns what the page was given. */
    private static JSONObject content(Article activity) throws Exception {
        WebView web = activity.findViewById(R.id.article_webview);
        // The asset page must be the load in progress, because setContent is sent only from
        // onPageFinished.
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        // After the finish, the last loaded URL is the javascript call, which replaces the page
        // URL.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:setContent("));
        assertEquals(View.VISIBLE, web.getVisibility());
        // Strips the "javascript:setContent(" prefix and the final ')' to parse the single JSON
        // argument; for example, javascript:setContent({"title":…}) gives {"title":…}. This
        // assumes nothing but that parenthesis follows the object.
        return new JSONObject(js.substring("javascript:setContent(".length(), js.length() - 1));
    }

    @Test
    public void articleShowsItsElementsSignatureAndImages() throws Exception {
        // Each element is an object that holds its text under "content". Images and captions are
        // numbered content0, content1 and so on.
        JSONObject article = content(open(1));
        assertEquals("Sport Quotidiano: la notizia del giorno", article.getJSONObject("title").getString("content"));
        assertEquals("Nazionale, Venerdì 5 gennaio 2024", article.getJSONObject("sub_title").getString("content"));
        assertEquals("Primo piano", article.getJSONObject("subhead").getString("content"));
        assertTrue(article.getJSONObject("text").getString("content").startsWith("Il racconto della giornata"));
        assertEquals("Redazione Nazionale", article.getJSONObject("signature").getString("content"));
        String image = article.getJSONObject("imageArticle").getString("content0");
        assertEquals(System.getProperty("backend.host") + "/_deploy/publisher/SQ/20240105/NAZ/img/1.jpg", image);
        // The image URL must actually be served by the backend, not only be well formed.
        assertEquals(200, ((HttpURLConnection) new URL(image).openConnection()).getResponseCode());
        assertEquals("La foto del giorno", article.getJSONObject("caption").getString("content0"));
        // The bundled page must define setContent, or the call made on finish would find no
        // function to run.
        try (InputStream asset = app.getAssets().open("article_telnoMex/index.html")) {
            assertTrue(new Scanner(asset, "UTF-8").useDelimiter("\\A").next().contains("function setContent("));
        }
    }

    @Test
    public void pageThatReportsAnErrorGetsItsContentWhenItFinishes() throws Exception {
        WebView web = open(1).findViewById(R.id.article_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // a resource of the page that cannot be fetched, as offline
        WebResourceRequest resource = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        client.onPageStarted(web, PAGE, null);
        // A subresource error with a null WebResourceError; the finish must still deliver the
        // content.
        client.onReceivedError(web, resource, null);
        client.onPageFinished(web, PAGE);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setContent("));
    }

    @Test
    @Config(shadows = FirebaseEvents.class)
    public void openingIsLoggedAsAnArticleEvent() throws Exception {
        // The logged list is static and shared between tests, so it is cleared before the activity
        // opens.
        FirebaseEvents.logged.clear();
        open(1);
        assertTrue(FirebaseEvents.logged.contains("OpenArticle"));
        // Opening the article logs OpenArticle and must not log Login.
        assertFalse(FirebaseEvents.logged.contains("Login"));
    }

    @Test
    public void imagesWithoutPathKeepTheirCaptionInPlace() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        it.db.models.Article article = SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(timone.getPathFolderVersion(app)), 2);
        // Image 1 has no path. Its slot becomes an empty content0 while its caption stays at
        // content0, so images and captions stay aligned by index.
        article.addImage(1, null, "senza immagine");
        article.addImage(2, "img/1.jpg", "con immagine");
        JSONObject json = content(open(article, timone));
        assertEquals("", json.getJSONObject("imageArticle").getString("content0"));
        assertEquals("senza immagine", json.getJSONObject("caption").getString("content0"));
        // The relative path img/1.jpg is resolved against the issue's publisher folder on the
        // backend.
        assertTrue(json.getJSONObject("imageArticle").getString("content1").endsWith("/_deploy/publisher/SQ/20240105/NAZ/img/1.jpg"));
        assertEquals("con immagine", json.getJSONObject("caption").getString("content1"));
    }

    @Test
    public void favouriteIsSavedAndRemoved() throws Exception {
        Article activity = open(1);
        ImageView button = activity.findViewById(R.id.btn_favorite);
        ConfigurationDB db = new ConfigurationDB(app);
        // getCreatedFromResId tells which drawable resource the button shows; before any click it
        // is the "off" one.
        assertEquals(R.drawable.article_favorites_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // The database is checked only after 500 ms of looper time has passed following the click.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.article_favorites_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The click stores one favourite: article 1 with the caption of its first image.
        assertEquals(1, db.loadFavorites().size());
        assertEquals(1, db.loadFavorites().get(0).getArticle_id());
        assertEquals("La foto del giorno", db.loadFavorites().get(0).getCaption());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.article_favorites_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(0, db.loadFavorites().size());

        // Checks that article 1's image path does not carry over, so the saved path must be null.
        activity = open(2); // an article without images, opened after one with
        activity.findViewById(R.id.btn_favorite).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // The first favourite is now article 2, since article 1 was removed above.
        assertEquals(2, db.loadFavorites().get(0).getArticle_id());
        assertEquals(null, db.loadFavorites().get(0).getPathImage());
    }

    @Test
    public void sharingCarriesTheArticleAndCloseReturns() throws Exception {
        Article activity = open(1);
        // The share buttons sit in a popup opened from the option menu.
        activity.findViewById(R.id.btn_option_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_popup).getVisibility());

        activity.findViewById(R.id.article_btn_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("twitter.com", tweet.getData().getHost());
        // The shared text is this article's link query followed by the account tag.
        assertEquals("SQ&edition=NAZ&issue=20240105&issue_date=2024-01-05&startpage=1&displaypage=2&articleId=1 via @examplenews",
                tweet.getData().getQueryParameter("text"));

        activity.findViewById(R.id.article_btn_mail).performClick();
        // With no app that takes mailto, the click starts nothing and shows a toast beginning
        // "Ops!".
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ops!"));
        // Once a mail app is registered, the same click sends a mailto intent.
        installMailApp();
        activity.findViewById(R.id.article_btn_mail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // The mail body is the title, three newlines, and then the link query.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sport Quotidiano: la notizia del giorno\n\n\nSQ&edition=NAZ"));

        activity.findViewById(R.id.article_btn_stampa).performClick();
        // The job is named after the app with " Document" added, and the paper size is ISO A5.
        assertEquals(app.getString(R.string.app_name) + " Document", PrintService.jobName);
        assertEquals(PrintAttributes.MediaSize.ISO_A5, PrintService.attributes.getMediaSize());

        activity.findViewById(R.id.btn_chiudi).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A mail app that takes mailto links, as a device would have. */
    private void installMailApp() {
        // Registers an activity with an ACTION_SENDTO filter for the mailto scheme in the default
        // category, so the package manager resolves the mail intent to it.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
    }

    @Test
    public void mailSharesAnArticleWithoutHeadlineOrSubheading() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        it.db.models.Article article = SQLiteTimoneHelper.loadArticle(timone.getPathSQLite(timone.getPathFolderVersion(app)), 3);
        // Both removals are by index, and the second runs on the shortened list, so it takes what
        // was at index 4 originally.
        article.getElements().remove(2);
        article.getElements().remove(3);
        Article activity = open(article, timone);
        installMailApp();
        activity.findViewById(R.id.article_btn_mail).performClick();
        // With those elements gone, the body starts straight with the three newlines and no text
        // for the missing title.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\n\nSQ&edition=NAZ"));
    }

    @Test
    public void savedImageLeavesItsFileClosed() throws Exception {
        // A bare ArticleImageView with a 10x10 bitmap is enough for saveImage, which returns the
        // path it wrote.
        ArticleImageView image = new ArticleImageView(app, null);
        image.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        File saved = new File(app.getCacheDir(), "article.jpg");
        assertEquals(saved.getPath(), image.saveImage(saved.getPath()));
        // Lists the process's open descriptors in /proc/self/fd, which exists on Linux. None may
        // still point at the saved file, which shows the output stream was closed.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(saved.getCanonicalPath(), descriptor.getCanonicalPath());
        }
    }
}
