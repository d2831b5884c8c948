/*
 * Robolectric tests cover the Flipper page reader on a large screen. Most tests lay out an issue
 * with DownloadedIssue, open Flipper and deliver the timone as Starter's result. They then check
 * portrait pages and landscape spreads across rotations, jumps from thumbnails and search,
 * bookmarks, taps on page areas, a deep link to an article, analytics and ad requests. Helpers
 * read the page label, move the pager, replay rotations, and draw a surface on a shadow canvas to
 * see which bitmaps and paths it paints.
 */
package it.taldalor.flipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import backend.BackendRule;
import it.db.ConfigurationDB;
import it.taldalor.analytics.FirebaseEvents;
import it.taldalor.flipper.Article.Article;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.flipper.enrichments.gallery.EGallery;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.flipper.search.Search;
import it.taldalor.flipper.thumbnail.Thumbnails;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.adv.kotlin.GoogleAdv;
import it.telnomex.rest.model.arricchimenti.Enrichment;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "large")
public class FlipperTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs even when a test fails, so the next test starts without this test's Downloader.
     */
    @After
    public void tearDown() {
        Downloader.destroyDownloader();
    }

    /**
     * Runs the tasks that are due on the main looper without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds Flipper through setup, answers its pending Starter request with the timone, and idles
     * so the pages can be asserted.
     */
    private ActivityController<Flipper> open(Intent intent, Timone timone) {
        ActivityController<Flipper> controller = Robolectric.buildActivity(Flipper.class, intent).setup();
        DownloadedIssue.deliver(controller.get(), timone);
        idle();
        return controller;
    }

    /**
     * The default launch: SQ, NAZ, issue 20240105, pagina 1.
     */
    private ActivityController<Flipper> open(Timone timone) {
        return open(new Intent(app, Flipper.class).putExtra("newspaper", "SQ").putExtra("edition", "NAZ")
                .putExtra("issue", "20240105").putExtra("pagina", 1), timone);
    }

    /**
     * The page label uses two digits per page, such as "02", or "02 / 03" for a spread.
     */
    private static String label(Activity flipper) {
        return ((TextView) flipper.findViewById(R.id.text_flipper)).getText().toString();
    }

    private static FlipperPager pager(Activity flipper) {
        return flipper.findViewById(R.id.pager_flipper);
    }

    /**
     * Jumps without animation, so the new item is current at once.
     */
    private static void show(Activity flipper, int position) {
        pager(flipper).setCurrentItem(position, false);
        idle();
    }

    @Test
    public void pagesShowInPortraitAndSpreadsInLandscapeKeepingThePage() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        // The two added pages make four in all, enough for a spread with a single page on each
        // side.
        DownloadedIssue.addPage(app, timone);
        DownloadedIssue.addPage(app, timone);
        String folder = timone.getPathFolderVersion(app);
        Page cover = timone.getPages().get(0);
        assertTrue(new File(cover.getPathLow(folder)).delete()); // the cover is not rendered yet
        ActivityController<Flipper> controller = open(timone);
        Flipper flipper = controller.get();
        FlipperSurface surface = ((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface();
        // Until the low-resolution render exists, the surface draws the page's thumbnail.
        assertTrue(drawn(surface).contains(cover.getPathThumbnail(folder, 1)));
        // Polls up to 200 times, 50 ms apart (10 s in all), idling each time so that a pending
        // broadcast can be handled.
        for (int i = 0; i < 200 && !drawn(surface).contains(cover.getPathLow(folder)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(drawn(surface).contains(cover.getPathLow(folder))); // rendered by the Downloader, then broadcast
        assertEquals(4, pager(flipper).getAdapter().getCount());
        assertEquals("01", label(flipper));
        // In portrait, position 2 is the third page.
        show(flipper, 2);
        assertEquals("03", label(flipper));

        // In landscape the four pages form three items: the cover, the 02/03 spread and page 04.
        // Page 3 lands on the spread at position 1.
        flipper = turn(controller, "+land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, flipper.getResources().getConfiguration().orientation);
        assertEquals(3, pager(flipper).getAdapter().getCount());
        assertEquals("02 / 03", label(flipper));
        assertEquals(1, ((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface().getRealPosition());
        assertEquals("02", label(turn(controller, "port"))); // a spread turns to its first page
        // Position 3 is page 4, the last page, which stays single in landscape.
        show(controller.get(), 3);
        assertEquals("04", label(turn(controller, "+land")));
        flipper = turn(controller, "port");
        assertEquals("04", label(flipper));

        flipper.findViewById(R.id.btn_home).performClick();
        assertTrue(flipper.isFinishing());
    }

    @Test
    public void thumbnailTapJumpsToThatPage() throws Exception {
        Flipper flipper = open(DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ")).get();
        flipper.findViewById(R.id.btn_thumbnail).performClick();
        Intent request = shadowOf(flipper).getNextStartedActivityForResult().intent;
        // The current page is passed zero-based, so the cover is 0.
        assertEquals(0, request.getIntExtra("current_page", -1));

        Thumbnails thumbnails = Robolectric.buildActivity(Thumbnails.class, request).setup().get();
        // Lets 200 ms pass before the thumbnail holders are read.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        RecyclerView strip = thumbnails.findViewById(R.id.thumbnail_container);
        assertEquals(2, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(thumbnails.isFinishing());

        // The Thumbnails result is handed back to Flipper by hand.
        shadowOf(flipper).receiveResult(request, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
        idle();
        // Thumbnail 1 leads to position 1, which is labelled "02".
        assertEquals(1, pager(flipper).getCurrentItem());
        assertEquals("02", label(flipper));
    }

    @Test
    @Config(shadows = FirebaseEvents.class)
    public void pageTurnIsLoggedAsAPageRead() throws Exception {
        Flipper flipper = open(DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ")).get();
        // Cleared after opening, so only the events of the page turn are compared.
        FirebaseEvents.logged.clear();
        flipper.gotoRealPage(2);
        assertEquals(Arrays.asList("PageRead"), FirebaseEvents.logged);
    }

    @Test
    public void bookmarkTogglesMarksItsPageAndReopensThere() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        ActivityController<Flipper> controller = open(timone);
        Flipper flipper = controller.get();
        show(flipper, 1);
        flipper.findViewById(R.id.btn_bookmark).performClick();
        ConfigurationDB db = new ConfigurationDB(app);
        // The bookmark is stored as a one-based string, so position 1 is saved as "2".
        assertEquals("2", db.loadBookmark("SQ", "20240105", "NAZ").getPage());
        // Only the surface of the bookmarked page draws a ribbon.
        assertEquals(1, ribbons((FlipperSurface) pager(flipper).getChildAt(1)));
        assertEquals(0, ribbons((FlipperSurface) pager(flipper).getChildAt(0)));
        // Closes this reader completely and drops its Downloader before the same issue is opened
        // again.
        flipper.onBackPressed();
        controller.pause().stop().destroy();
        Downloader.destroyDownloader();

        flipper = open(timone).get();
        // Reopening starts at the bookmark, position 1.
        assertEquals(1, pager(flipper).getCurrentItem());
        assertEquals("02", label(flipper));
        flipper.findViewById(R.id.btn_thumbnail).performClick();
        Thumbnails thumbnails = Robolectric.buildActivity(Thumbnails.class, shadowOf(flipper).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        RecyclerView strip = thumbnails.findViewById(R.id.thumbnail_container);
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_bookmark).getVisibility());
        assertEquals(View.VISIBLE, strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_bookmark).getVisibility());
        // A second click removes the bookmark, leaving nothing stored and no ribbon drawn.
        flipper.findViewById(R.id.btn_bookmark).performClick();
        assertNull(db.loadBookmark("SQ", "20240105", "NAZ"));
        assertEquals(0, ribbons(((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface()));
    }

    /** Turns the device as the system does: the activity is re-created with its saved state. */
    private Flipper turn(ActivityController<Flipper> controller, String qualifiers) {
        // "+land" adds landscape to the current qualifiers and "port" replaces them.
        // configurationChange then re-creates the activity, so controller.get() returns the new
        // instance.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(app.getResources().getConfiguration());
        controller.visible();
        idle();
        return controller.get();
    }

    private static String drawn(FlipperSurface surface) {
        // Draws the surface into an off-screen bitmap of its own size. The shadow canvas records
        // each draw as text that names the bitmaps drawn, and callers search that text for a file
        // path.
        Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** Bookmark ribbons the surface draws (the only paths it draws). */
    private static int ribbons(FlipperSurface surface) {
        // Counts the drawPath calls recorded on the canvas.
        Canvas canvas = new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888));
        surface.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    /**
     * Taps the surface's first page at a point given in the page's own units (595 x 842); with
     * label, at that many dp from the page's bottom left corner instead, where its enrichment labels are.
     */
    private static void tap(FlipperSurface surface, double x, double y, boolean label) {
        // The page aspect is 595/842. The page is fitted into the surface at a height that is the
        // smaller of the surface height and width/ratio, then centred by the left and top margins.
        float ratio = 595f / 842f, w = surface.getWidth(), h = surface.getHeight(), dp = surface.getResources().getDisplayMetrics().density;
        float height = Math.min(h, w / ratio), left = (w - height * ratio) / 2, top = (h - height) / 2;
        // For example, on an 800x1200 surface the height is min(1200, 800/0.7067) ≈ 1132, left is
        // 0 and top ≈ 34. The page point (300, 178) then maps to x ≈ 300/595·800 ≈ 403 and y ≈ 34
        // + 178/842·1132 ≈ 273.
        float px = label ? left + (float) x * dp : left + (float) (x / 595 * height * ratio);
        // Label taps measure y upwards from the page's bottom edge, hence top + height minus y dp.
        float py = label ? top + height - (float) y * dp : top + (float) (y / 842 * height);
        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same spot makes a tap. A second of looper time
        // follows so that delayed tap handling can run.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /**
     * Takes the next started activity and fails unless it is of the given class.
     */
    private static Intent next(Activity activity, Class<?> started) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tapOnPageOpensItsArticleItsJumpOrItsEnrichment() throws Exception {
        Flipper flipper = open(DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ")).get();
        FlipperSurface cover = ((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface();
        // An article area on the cover; the opened article's element at index 2 is its title.
        tap(cover, 300, 178, false);
        it.db.models.Article article = (it.db.models.Article) next(flipper, Article.class).getSerializableExtra("article");
        assertEquals("Sport Quotidiano: la notizia del giorno", article.getElements().get(2));

        // 12 and 20 dp from the cover's bottom left corner lies a label whose enrichment is a
        // link.
        tap(cover, 12, 20, true);
        Intent link = next(flipper, ELink.class);
        assertEquals("link", ((Enrichment) link.getSerializableExtra("enrichment")).getType());

        // This area jumps to page 2, so the label changes and no activity is expected.
        tap(cover, 480, 340, false);
        assertEquals("02", label(flipper));
        idle();
        // On page 2 the same label spot opens a gallery.
        tap(((FlipperAdapter) pager(flipper).getAdapter()).getCurrent_surface(), 12, 20, true);
        next(flipper, EGallery.class);
    }

    @Test
    public void deepLinkOpensTheArticleAndCountsItForItsIssue() throws Exception {
        // Verbose logging writes the analytics hits to the log under the GAv4 tag, where the test
        // reads them.
        GoogleAnalytics.getInstance(app).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        Activity newsstand = Robolectric.buildActivity(Activity.class).setup().get();
        // Launched from a plain activity, so the Flipper intent can be read back from that
        // activity's started activities.
        Flipper.startActivity(newsstand, "SQ", "NAZ", "20240105", 1, false, 3);
        Flipper flipper = Robolectric.buildActivity(Flipper.class, shadowOf(newsstand).getNextStartedActivityForResult().intent).setup().get();
        Intent starter = shadowOf(flipper).getNextStartedActivityForResult().intent;
        // Starter's result carries articleID 3, so Flipper opens that article and finishes itself.
        shadowOf(flipper).receiveResult(starter, Activity.RESULT_OK, new Intent()
                .putExtra("timone", DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ")).putExtra("articleID", 3));
        Intent article = next(flipper, Article.class);
        assertEquals(3, ((it.db.models.Article) article.getSerializableExtra("article")).getId());
        assertTrue(flipper.isFinishing());
        boolean counted = false;
        // The test passes if any hit carries the ARTICLE_OPEN action and the label
        // newspaper_issue_edition_article, here SQ_20240105_NAZ_3.
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4"))
            counted |= hit.msg.contains("&ea=ARTICLE_OPEN") && hit.msg.contains("&el=SQ_20240105_NAZ_3");
        assertTrue(counted);
    }

    @Test
    public void searchResultOpensItsPageAndArticle() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        Flipper flipper = open(timone).get();
        flipper.findViewById(R.id.btn_search).performClick();
        Intent request = shadowOf(flipper).getNextStartedActivityForResult().intent;
        Search search = Robolectric.buildActivity(Search.class, request).setup().get();
        ((TextView) search.findViewById(R.id.search_text)).setText("commento");
        search.findViewById(R.id.btn_search_go).performClick();
        ListView list = search.findViewById(R.id.search_list);
        // Waits up to 100 × 50 ms for search results, idling each time.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // The search result sends page 2 in the PAGE extra, which is shown as "02".
        assertEquals(2, shadowOf(search).getResultIntent().getIntExtra("PAGE", -1));

        shadowOf(flipper).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals("02", label(flipper));
        // After the jump, the matching article 2 is opened as well.
        assertEquals(2, ((it.db.models.Article) next(flipper, Article.class).getSerializableExtra("article")).getId());
    }

    /**
     * The ads SDK's banner request: records the unit asked and sends nothing. Only its package is
     * instrumented, so the test keeps a sandbox apart from GoogleAdvTest's whole SDK.
     */
    @Implements(PublisherAdView.class)
    public static class BannerRequests extends ShadowViewGroup {
        /**
         * The ad unit ids in request order. They are static, so the test that reads them clears
         * them first.
         */
        static final ArrayList<String> units = new ArrayList<>();

        @RealObject
        private PublisherAdView banner;

        @Implementation
        protected void loadAd(PublisherAdRequest request) {
            // Records the unit and returns without loading anything, so no ad is served.
            units.add(banner.getAdUnitId());
        }
    }

    @Test
    @Config(qualifiers = "xlarge", shadows = BannerRequests.class, instrumentedPackages = "com.google.android.gms.ads.doubleclick")
    public void interstitialAndFloorAreAskedForEveryCountedSwipe() throws Exception {
        BannerRequests.units.clear();
        // The bottom-bar and portrait-floor banner units, matched against what loadAd records.
        String bottom = "/1234567/standin/bottombar", floor = "/1234567/standin/floorportrait";
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        Activity newsstand = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> adv = new HashMap<>();
        adv.put("adv_intropage", "/6499/example/interstitial");
        // The interstitial changes every 3 counted swipes and the floor banner reloads every 2.
        adv.put("adv_intropage_swipe_counter", "3");
        adv.put("adv_bottombar", bottom);
        adv.put("adv_floorportrait", floor);
        adv.put("adv_floorportrait_swipe_counter", "2");
        // The adv settings travel in the launch intent, which is read back from the plain
        // activity.
        Flipper.startActivity(newsstand, "SQ", "NAZ", "20240105", 1, false, -1, adv);
        Flipper flipper = open(shadowOf(newsstand).getNextStartedActivityForResult().intent, timone).get();

        // On opening, the bottom bar and the floor each make one request.
        assertEquals(Arrays.asList(bottom, floor), BannerRequests.units);
        ArrayList<Object> interstitials = new ArrayList<>();
        interstitials.add(GoogleAdv.getInterstitial());
        for (int swipe = 1; swipe <= 6; swipe++) {
            // Alternates between pages 1 and 0 with animation, so each step is a real swipe.
            pager(flipper).setCurrentItem(swipe % 2, true);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            pager(flipper).computeScroll(); // the frames a device draws while the page settles
            pager(flipper).computeScroll();
            idle();
            interstitials.add(GoogleAdv.getInterstitial());
            // The floor reloads every second swipe, so after swipes 1 to 6 the count is 2, 3, 3,
            // 4, 4, 5, which is 2 + swipe/2 in integer division.
            assertEquals(2 + swipe / 2, BannerRequests.units.size());
        }
        assertEquals(Arrays.asList(bottom, floor, floor, floor, floor), BannerRequests.units);
        // The interstitial is replaced after swipes 3 and 6: indexes 0 to 2 hold the same object,
        // 3 is new, 3 to 5 are the same, and 6 is new.
        assertSame(interstitials.get(0), interstitials.get(2));
        assertNotSame(interstitials.get(2), interstitials.get(3));
        assertSame(interstitials.get(3), interstitials.get(5));
        assertNotSame(interstitials.get(5), interstitials.get(6));
        assertEquals(View.GONE, flipper.findViewById(R.id.advBottomBanner).getVisibility()); // no banner is served here
    }

    @Test
    public void landscapeSpreadsPairPagesAfterTheCover() {
        // Ten empty Page objects; only their number matters for the paging arithmetic checked
        // here.
        Timone timone = new Timone();
        timone.setPages(new ArrayList<Page>());
        for (int i = 0; i < 10; i++) timone.getPages().add(new Page());
        FlipperAdapter adapter = new FlipperAdapter(timone, Configuration.ORIENTATION_LANDSCAPE);
        // Zero-based, landscape shows the cover alone, then the pairs 1-2, 3-4, 5-6 and 7-8, then
        // the last page 9 alone, which makes 6 items.
        assertEquals(6, adapter.getCount());
        int[] firstPage = {0, 1, 3, 5, 7, 9};
        for (int position = 0; position < 6; position++) {
            assertEquals(firstPage[position], adapter.getRealPosition(position));
            // Only the first and last spreads hold a single page.
            assertEquals(position == 0 || position == 5, adapter.isSinglePage(firstPage[position], position));
        }
        // every page lands on the spread that holds it, and back on the spread's first page
        for (int page = 0; page < 10; page++) {
            // For example, page 4 goes to spread 2, whose first page is 3, and 4 = 3 + 1.
            int spread = Flipper.convertPosition(page, Configuration.ORIENTATION_LANDSCAPE);
            int first = adapter.getRealPosition(spread);
            assertTrue(page == first || (!adapter.isSinglePage(first, spread) && page == first + 1));
            // Converting the spread back in portrait gives its first page. Both sides are clamped
            // at 0, so any negative value counts as the cover.
            assertEquals(Math.max(first, 0), Math.max(Flipper.convertPosition(spread, Configuration.ORIENTATION_PORTRAIT), 0));
        }
        // In portrait each page is its own item.
        assertEquals(10, new FlipperAdapter(timone, Configuration.ORIENTATION_PORTRAIT).getCount());
    }
}
