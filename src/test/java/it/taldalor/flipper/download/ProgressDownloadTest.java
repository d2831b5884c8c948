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

import java.io.FileReader;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendRule;
import it.taldalor.sfogliatore.R;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressDownloadTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void stop() {
        Downloader.destroyDownloader();
    }

    @Test
    public void overlayFollowsTheDownloadAndEachPageIsBroadcast() throws Exception {
        // the reader attaches it to the download of the issue it shows
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        final Set<String> broadcasts = new TreeSet<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        for (String a : new String[]{"THUMBCOMPLETED_1", "THUMBCOMPLETED_2", "RENDERCOMPLETED_1", "RENDERCOMPLETED_2"}) {
            reader.registerReceiver(receiver, new IntentFilter(a));
        }
        Timone timone = new Gson().fromJson(new FileReader("stubs/data/issues/SQ/20240105/NAZ/timone.json"), Timone.class);
        ProgressDownload.start(reader, Downloader.getInstance(reader.getApplicationContext(), timone));

        Set<String> shown = new TreeSet<>();
        long end = System.currentTimeMillis() + 60000;
        while (broadcasts.size() < 4 || reader.getWindow().getDecorView().findViewById(R.id.download_text) != null
                || shown.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = reader.getWindow().getDecorView().findViewById(R.id.download_text);
            if (text != null) shown.add(text.getText().toString());
            Thread.sleep(10);
        }
        assertEquals(4, broadcasts.size());
        assertTrue(shown.toString(), shown.iterator().next().matches("Download: \\d+ %"));
        assertNull(reader.getWindow().getDecorView().findViewById(R.id.download_progress));
    }
}
