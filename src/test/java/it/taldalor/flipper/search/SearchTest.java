/*
 * Drives the Search activity through its UI on a laid-out issue and checks the result list, the
 * empty-state view and that the issue's SQLite database is closed once a search ends. The search
 * helper types the words, presses go, then polls the progress view while idling the main looper,
 * so that results posted back to the main thread arrive before the test asserts.
 */
package it.taldalor.flipper.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendRule;
import it.taldalor.flipper.DownloadedIssue;
import it.taldalor.sfogliatore.R;
import it.telnomex.rest.model.timone.Timone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Waits at most 100 rounds of 50 ms, about 5 s, and stops as soon as the progress view is no
     * longer visible. If it never hides, the helper returns quietly and the assertions that follow
     * decide.
     */
    private static void search(Search search, String words) throws InterruptedException {
        ((TextView) search.findViewById(R.id.search_text)).setText(words);
        search.findViewById(R.id.btn_search_go).performClick();
        for (int i = 0; i < 100 && search.findViewById(R.id.search_progress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            // Runs the callbacks queued on the main looper, which is where the list and the empty
            // view are updated.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchWithoutResultSaysSoAlsoForTextThatIsNoQuery() throws Exception {
        Timone timone = DownloadedIssue.layOut(app, "SQ", "20240105", "NAZ");
        Intent intent = new Intent(app, Search.class).putExtra("timone", timone);
        Search activity = Robolectric.buildActivity(Search.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.search_list);
        search(activity, "giornata");
        // A word found in the issue fills the list with two rows and keeps the empty view hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.search_empty).getVisibility());
        // Both an unknown word and text with an unbalanced quote must end as an empty list with
        // the empty view shown, not as an error.
        for (String words : new String[]{"calciomercato", "\"giornata"}) {
            search(activity, words);
            assertEquals(0, list.getAdapter().getCount());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_empty).getVisibility());
        }
        // the issue's database is closed again after each search
        String issue = timone.getPathSQLite(timone.getPathFolderVersion(app));
        // getActiveDatabases is not public API, so it is reached through ReflectionHelpers; an
        // open database at the issue's path fails the test.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")) {
            assertFalse(db.isOpen() && db.getPath().equals(issue));
        }
    }
}
