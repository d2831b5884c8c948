/*
 * These tests drive the Starter activity under Robolectric. Each test builds a Flipper with an
 * issue's extras, takes the Starter intent that the Flipper launched for a result, and sets that
 * Starter up. Helpers idle the main looper until the Starter finishes and until each page's
 * low-resolution image exists. Tests then check the returned Timone, the files on disk and the
 * ConfigurationDB records. The backend rule can be stopped partway through a test so that an issue
 * is reopened without it, and the shared flipper field lets tests hand the Starter's result back
 * to the Flipper that started it.
 */
package it.taldalor.flipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendRule;
import it.db.ConfigurationDB;
import it.taldalor.analytics.FirebaseEvents;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.FileUtility;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StarterTest {

    /** The stand-in, which a test may stop early to go offline. */
    static class Backend extends BackendRule {
        /**
         * Keeps the parent's teardown to one run. Without the flag, a test that called stop()
         * would be torn down again when the rule ends.
         */
        private boolean up = true;

        void stop() {
            if (up) {
                up = false;
                super.after();
            }
        }

        /**
         * The rule's own teardown goes through stop(), so a backend that a test has already
         * stopped is not stopped twice.
         */
        @Override
        protected void after() {
            stop();
        }
    }

    /**
     * JUnit needs rule fields to be public.
     */
    @Rule
    public Backend backend = new Backend();

    /** The Flipper that started the last Starter. */
    private Flipper flipper;

    @After
    public void leaveFlipper() {
        // This is the same call that the reopening tests make by hand between their two opens.
        Starter.closeInterrupted();
    }

    /** The Starter that the Flipper starts for an issue, as the newsstand opens it (not a preview). */
    private ActivityController<Starter> open(String newspaper, String edition, String issue) {
        // These extras open page 1 of the issue, not as a preview, with articleID -1.
        Intent in = new Intent().putExtra("newspaper", newspaper).putExtra("edition", edition)
                .putExtra("issue", issue).putExtra("pagina", 1).putExtra("preview", false).putExtra("articleID", -1);
        flipper = Robolectric.buildActivity(Flipper.class, in).setup().get();
        // setup() ran the Flipper through its lifecycle. Taking the next started-for-result intent
        // here consumes it, and the next line checks that it targets Starter.
        Intent starter = shadowOf(flipper).getNextStartedActivityForResult().intent;
        assertEquals(Starter.class.getName(), starter.getComponent().getClassName());
        // The controller is returned instead of the activity so tests can destroy the first
        // Starter before they reopen the issue.
        return Robolectric.buildActivity(Starter.class, starter).setup();
    }

    /**
     * Polls for up to 60 s. Each round idles the main looper so that posted callbacks run, then
     * sleeps 20 ms so background threads can move on. One more idle after success runs whatever
     * the last step posted. If the condition is already true, there is no sleep and only that
     * final idle.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Starter must finish with RESULT_OK and carry the Timone in its "timone" extra. The wait
     * then continues until every page's low-resolution file exists under the Timone's version
     * folder, because those files can appear after the Starter has finished.
     */
    private Timone download(final Starter starter) throws Exception {
        await(starter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(starter).getResultCode());
        final Timone timone = (Timone) shadowOf(starter).getResultIntent().getSerializableExtra("timone");
        final String folder = timone.getPathFolderVersion(starter);
        await(() -> {
            for (Page p : timone.getPages()) if (!new File(p.getPathLow(folder)).exists()) return false;
            return true;
        });
        return timone;
    }

    @Test
    public void issueDownloadsAndItsPagesRenderToImages() throws Exception {
        Starter starter = open("SQ", "NAZ", "20240105").get();
        Timone timone = download(starter);

        // The stub issue has two pages, and page 1 has two enrichments.
        assertEquals(2, timone.getNpagine());
        assertEquals(2, timone.getPageEnrichments(1).size());
        assertFalse(timone.getGeometries(1).isEmpty());
        assertNotNull(((ImageView) starter.findViewById(R.id.loader_imageview)).getDrawable());
        String folder = timone.getPathFolderVersion(starter);
        assertTrue(new File(timone.getPathSQLite(folder)).exists());
        for (Page p : timone.getPages()) {
            assertTrue(new File(p.getPathThumbnail(folder, p.getPage())).exists());
            assertTrue(new File(p.getPathPDF(folder)).exists());
            // A4 page at 1280 px: white margin, the grey block the PDF draws in the middle
            BufferedImage img = ImageIO.read(new File(p.getPathLow(folder)));
            // At 1280 px high, the A4 ratio gives a width of about 905. The delta of 1 accepts 903
            // to 905.
            assertEquals(1280, img.getHeight());
            assertEquals(904, img.getWidth(), 1);
            // Masking with 0xff keeps the blue channel. Above 240 near the bottom-left corner
            // means the margin is near white.
            assertTrue((img.getRGB(20, 1260) & 0xff) > 240);
            // x = 452 is half of 904, which puts the sample in the middle column of the page.
            int grey = img.getRGB(452, 400) & 0xff;
            assertTrue(grey > 100 && grey < 160);
        }
        // The download must also leave a record in the archive.
        assertEquals("Sport Quotidiano", new ConfigurationDB(starter).getArchivedIssues().get(0).getName());
    }

    @Test
    @Config(shadows = FirebaseEvents.class)
    public void downloadEndIsLoggedAsItsOwnEvent() throws Exception {
        // The logged collection is static, so it is cleared first so that only this download's
        // events are checked.
        FirebaseEvents.logged.clear();
        download(open("SQ", "NAZ", "20240105").get());
        assertTrue(FirebaseEvents.logged.contains("EndDownloadIssue"));
        assertFalse(FirebaseEvents.logged.contains("Login"));
    }

    @Test
    public void koTimoneShowsItsAlertAndOkCloses() throws Exception {
        // a paid issue without sign-in, an issue the server no longer has
        String[][] cases = {{"20240104", "Devi essere loggato per poter aprire il giornale"}, {"20230101", "Numero non più disponibile"}};
        // Each case gives an issue date and the exact alert message that its Timone must produce.
        for (String[] c : cases) {
            // After the reset, getLatestDialog stays null until this case's Starter shows its
            // alert.
            ShadowDialog.reset();
            final Starter starter = open("SQ", "NAZ", c[0]).get();
            await(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[1], shadowOf(alert).getMessage().toString());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(starter.isFinishing());
            // The two activities were built separately, so the Starter's result is handed to the
            // Flipper by hand. After that the Flipper must also finish.
            shadowOf(flipper).receiveResult(starter.getIntent(), shadowOf(starter).getResultCode(), shadowOf(starter).getResultIntent());
            assertTrue(flipper.isFinishing()); // no issue left to show
            // A failed open must leave no downloaded-issue record for that date.
            assertNull(new ConfigurationDB(starter).getDownloadedIssue("SQ", c[0], "NAZ"));
        }
    }

    @Test
    public void downloadedIssueOpensAgainOffline() throws Exception {
        // The first open downloads the issue while the backend is up.
        ActivityController<Starter> first = open("SQ", "NAZ", "20240105");
        download(first.get());
        Starter.closeInterrupted(); // the reader is left
        // The first Starter is destroyed before the backend is stopped, so only files and database
        // records carry over to the second open.
        first.destroy();
        backend.stop();

        Starter again = open("SQ", "NAZ", "20240105").get();
        Timone timone = download(again);
        // Version "2" and two pages must come from what the first open stored. The archive still
        // holding one issue shows that the reopen added no duplicate.
        assertEquals("2", timone.getVersion());
        assertEquals(2, timone.getNpagine());
        assertEquals(1, new ConfigurationDB(again).getArchivedIssues().size());
    }

    @Test
    public void issueNeverDownloadedClosesWithItsReaderOffline() throws Exception {
        // The backend is stopped before any download, so nothing of this issue exists locally.
        backend.stop();
        Starter starter = open("SQ", "NAZ", "20240105").get();
        await(starter::isFinishing);
        // The Flipper has to finish too once it gets the Starter's result.
        shadowOf(flipper).receiveResult(starter.getIntent(), shadowOf(starter).getResultCode(), shadowOf(starter).getResultIntent());
        assertTrue(flipper.isFinishing());
    }

    @Test
    public void pageLeftToDownloadDoesNotHoldTheIssueOffline() throws Exception {
        ActivityController<Starter> first = open("SQ", "NAZ", "20240105");
        Timone timone = download(first.get());
        Starter.closeInterrupted();
        first.destroy();
        // Index 1 is the second page.
        Page page = timone.getPages().get(1);
        // delete() returning true also proves that the first download wrote this thumbnail.
        assertTrue(new File(page.getPathThumbnail(timone.getPathFolderVersion(first.get()), page.getPage())).delete());
        backend.stop(); // the network goes before the page is fetched again

        Starter again = open("SQ", "NAZ", "20240105").get();
        await(again::isFinishing);
        // Even with one thumbnail missing and no backend, the Starter must finish with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    public void versionChangeRemovesTheOldVersionFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Issue stored = new Issue();
        stored.setNewspaper("SQ");
        stored.setEdition("NAZ");
        stored.setIssue("20240105");
        stored.setVersion("1");
        // A record for version "1" of the same issue is stored first.
        new ConfigurationDB(app).insertDownloadedIssue(stored);
        // The folder is laid out as newspaper, issue date, edition, version, and it gets an IMG
        // subfolder so there is content to remove.
        File old = new File(FileUtility.getApplicationFolder(app) + "/SQ/20240105/NAZ/1/");
        assertTrue(new File(old, "IMG").mkdirs());

        Timone timone = download(open("SQ", "NAZ", "20240105").get());
        // After the version "2" download, the whole version 1 folder must be gone.
        assertFalse(old.exists());
        assertTrue(new File(timone.getPathFolderVersion(app)).isDirectory());
    }
}
