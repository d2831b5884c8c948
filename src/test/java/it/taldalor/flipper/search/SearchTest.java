package it.taldalor.flipper.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void search(Search search, String words) throws InterruptedException {
        ((TextView) search.findViewById(R.id.search_text)).setText(words);
        search.findViewById(R.id.btn_search_go).performClick();
        for (int i = 0; i < 100 && search.findViewById(R.id.search_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchWithoutResultSaysSoAlsoForTextThatIsNoQuery() throws Exception {
        Intent intent = new Intent(app, Search.class).putExtra("timone", DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ"));
        Search activity = Robolectric.buildActivity(Search.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.search_list);
        search(activity, "giornata");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.search_empty).getVisibility());
        for (String words : new String[]{"calciomercato", "\"giornata"}) {
            search(activity, words);
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_empty).getVisibility());
        }
    }
}
