/*
 * These tests cover the download overlay and the render threads of Downloader. One test registers
 * receivers for the thumbnail and render broadcasts of pages 1 and 2 and starts ProgressDownload
 * on a plain activity, with a Downloader built from a stub Timone. It then polls until all four
 * actions have arrived, the overlay text has been seen and the overlay has gone. The other test
 * damages page 2's PDF so that its render fails, and checks that RendererThread frames leave all
 * thread stacks within 10 s of destroyDownloader.
 */
package it.taldalor.flipper.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendRule;
import it.taldalor.flipper.DownloadedIssue;
import it.taldalor.sfogliatore.R;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressDownloadTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void stop() {
        // Runs after every test so that a Downloader created by getInstance does not live on into
        // the next one.
        Downloader.destroyDownloader();
    }

    @Test
    public void overlayFollowsTheDownloadAndEachPageIsBroadcast() throws Exception {
        // the reader attaches it to the download of the issue it shows
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        // A TreeSet drops repeated actions, so a size of 4 means four distinct actions arrived.
        final Set<String> broadcasts = new TreeSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // The same receiver is registered once for each action: the thumbnail and render
        // completion of pages 1 and 2.
        for (String a : new String[]{"THUMBCOMPLETED_1", "THUMBCOMPLETED_2", "RENDERCOMPLETED_1", "RENDERCOMPLETED_2"}) {
            reader.registerReceiver(receiver, new IntentFilter(a));
        }
        // The stub Timone is read from a path relative to the test's working directory.
        Timone timone = new Gson().fromJson(new FileReader("stubs/data/issues/SQ/20240105/NAZ/timone.json"), Timone.class);
        ProgressDownload.start(reader, Downloader.getInstance(reader.getApplicationContext(), timone));

        Set<String> shown = new TreeSet<>();
        long end = System.currentTimeMillis() + 60000;
        // The loop keeps going while a broadcast is missing, the overlay text view is still
        // attached, or no text has been captured yet. The last condition stops an overlay that
        // vanished before the first poll from passing.
        while (broadcasts.size() < 4 || reader.getWindow().getDecorView().findViewById(R.id.download_text) != null
                || shown.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = reader.getWindow().getDecorView().findViewById(R.id.download_text);
            if (text != null) shown.add(text.getText().toString());
            Thread.sleep(10);
        }
        assertEquals(4, broadcasts.size());
        // Only the sorted first captured text is checked. It must have the form "Download: 42 %".
        assertTrue(shown.toString(), shown.iterator().next().matches("Download: \\d+ %"));
        // When the loop ends the progress view must also be detached.
        assertNull(reader.getWindow().getDecorView().findViewById(R.id.download_progress));
    }

    /** Threads running a page render. */
    private static int renders() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(RendererThread.class.getName())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void renderThatKeepsFailingEndsWhenTheDownloadStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Page 2 of the laid-out issue is the one that gets damaged.
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        Page page = timone.getPages().get(1);
        String folder = timone.getPathFolderVersion(app);
        // The PDF now holds only a header line and no real content, and its low-resolution image
        // is deleted so the page has to be rendered again.
        Files.write(new File(page.getPathPDF(folder)).toPath(), "%PDF-1.4 damaged".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(page.getPathLow(folder)).delete());
        // Only creating the instance matters here, which is what sets the page work going.
        Downloader.getInstance(app, timone);
        long end = System.currentTimeMillis() + 60000;
        // Waits up to 60 s for a render thread to appear before the download is stopped.
        while (renders() == 0) {
            assertTrue("no render", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }

        Downloader.destroyDownloader(); // the reader is left
        end = System.currentTimeMillis() + 10000;
        // Once the download is destroyed, no render may still be running after 10 s, even though
        // this render keeps failing.
        while (renders() > 0) {
            assertTrue("render still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
