package it.taldalor.flipper.search;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.db.models.Favorite;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AppExecutors;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.telnomex.rest.model.timone.Timone;

import java.util.LinkedList;

/**
 * Full-text search in the articles of the issue passed as "timone". A chosen result is returned
 * to the Flipper as "PAGE" (1-based page to show) and "ARTICLE_ID".
 */
public class Search extends Activity {

    private Timone timone;
    private EditText searchText;
    private View progress;
    private TextView textEmpty;
    private ListView listResults;
    /**
     * Replaced as a whole on the UI thread and never changed in place. The adapter reads this
     * field directly, so getCount and getView always see the same list.
     */
    private LinkedList<Favorite> results = new LinkedList<>();
    private ResultsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Must be present: search() and the click handler use it without a null check.
        timone = (Timone) getIntent().getSerializableExtra("timone");

        searchText = (EditText) findViewById(R.id.search_text);
        progress = findViewById(R.id.search_progress);
        textEmpty = (TextView) findViewById(R.id.search_empty);
        listResults = (ListView) findViewById(R.id.search_list);

        adapter = new ResultsAdapter();
        listResults.setAdapter(adapter);
        listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list last published to the adapter. Both change only on the
                // UI thread, so they stay in step.
                Favorite result = results.get(position);
                Intent intent = new Intent();
                // Adds one so PAGE is the 1-based page number the class comment promises.
                intent.putExtra("PAGE", FlipperAdapter.getPageIndex(timone, result.getPage_number()) + 1);
                intent.putExtra("ARTICLE_ID", result.getArticle_id());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.btn_search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The query runs off the UI thread. The words go to SQLite's FTS MATCH, so a text that is not
     * a valid FTS query, or an issue without a database, ends as an empty result.
     */
    private void search() {
        final String words = searchText.getText().toString().trim();
        // Blank or whitespace-only input starts no query and leaves the current results on screen.
        if (words.length() == 0) return;

        progress.setVisibility(View.VISIBLE);
        textEmpty.setVisibility(View.GONE);
        // Built before the hop to the worker, so the background task uses only final locals and
        // never touches the activity.
        final String pathSQLite = timone.getPathSQLite(timone.getPathFolderVersion(getApplicationContext()));

        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                LinkedList<Favorite> found;
                try {
                    found = SQLiteTimoneHelper.searchArticles(pathSQLite, words);
                } catch (SQLiteException e) {
                    e.printStackTrace();
                    found = new LinkedList<>();
                }
                final LinkedList<Favorite> list = found;
                // Results, the adapter and the views are updated on the UI thread only. The list
                // is swapped before notifying, so the ListView never sees a stale count.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        results = list;
                        adapter.notifyDataSetChanged();
                        progress.setVisibility(View.GONE);
                        // The empty message appears only after a finished search, not while one is
                        // running.
                        textEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    private class ResultsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one. Both rows use the platform two-line
            // layout, so the ids text1 and text2 always exist.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            Favorite result = results.get(position);
            // Headline and subheading may contain HTML markup, which is rendered by Html.fromHtml.
            // A null headline shows as a blank line.
            String headline = result.getHeadline() != null ? result.getHeadline() : "";
            // The separator is added only when there is a subheading, e.g. "Sport - Pagina 12",
            // otherwise just "Pagina 12".
            String subheading = result.getSubheading() != null ? result.getSubheading() + " - " : "";
            ((TextView) view.findViewById(android.R.id.text1)).setText(Html.fromHtml(headline));
            ((TextView) view.findViewById(android.R.id.text2)).setText(Html.fromHtml(subheading + "Pagina " + result.getPage_number()));
            return view;
        }
    }
}
