/*
 * Full-screen picker that lists a Timone's page thumbnails in a horizontal row, highlights the
 * current page and marks the bookmarked one, all read from the launching intent. The list is
 * refreshed, revealed and scrolled to the current page after a short delay. Tapping a thumbnail
 * sets an OK result and closes; tapping the surrounding container or pressing back closes with no
 * result set.
 */
package it.taldalor.flipper.thumbnail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.sfogliatore.R;
import it.taldalor.utility.AnimationUtils;
import it.telnomex.rest.model.timone.Timone;

/**
 * Shows page thumbnails and returns the chosen page to the caller through the result extra
 * OSELECTED_PAGE, as a 1-based number.
 */
public class Thumbnails extends Activity {

    public static final String IPAGINE = "pagine";
    public static final String TAG = "Thumbnails";
    public static final int REQUEST_CODE = 100;

    public static final String ICURRENT_PAGE = "current_page";
    public static final String IBOOKMARK_PAGE = "bookmark_page";
    public static final String OSELECTED_PAGE = "selected_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_sfogliatore_thumbnails);
        super.onCreate(savedInstanceState);

        // Tapping outside the list closes the picker without calling setResult, so the caller
        // receives RESULT_CANCELED.
        findViewById(R.id.container_thumbnail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Timone timone = (Timone) getIntent().getSerializableExtra("timone");
        // Used directly as an adapter position; it is -1 when the extra is missing, which
        // highlights no cell.
        final int converted_page = getIntent().getIntExtra(ICURRENT_PAGE,-1);
        int bookmarkPage =  getIntent().getIntExtra(IBOOKMARK_PAGE,-1);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.thumbnail_container);
        final ThumbnailAdapter adapter = new ThumbnailAdapter(timone,this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter.setSelected_page(converted_page);
        adapter.setBookmark_page(bookmarkPage);
        recyclerView.setAdapter(adapter);

        // After 100 ms the selection is applied again, then the list is refreshed, faded in and
        // scrolled so the current page is on screen.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setSelected_page(converted_page);
                adapter.notifyDataSetChanged();

                recyclerView.postInvalidate();

                AnimationUtils.fadeIn(recyclerView);
                recyclerView.setVisibility(View.VISIBLE);

                recyclerView.scrollToPosition(converted_page);
            }
        }, 100);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent returnIntent = new Intent();
                // Adapter positions start at 0, so tapping the third thumbnail (position 2)
                // returns 3.
                returnIntent.putExtra(OSELECTED_PAGE, position + 1);
                setResult(RESULT_OK, returnIntent);

                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Closes without setting a result, the same as the outside tap.
        finish();
    }
}
