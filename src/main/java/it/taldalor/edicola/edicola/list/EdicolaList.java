/*
 * Wraps one of two RecyclerViews in a root view, either the right-hand edition list or the main
 * list, and attaches an EdicolalistAdapterRecycler to it. The constructor chooses the view and
 * data by isRightList, then sets a layout manager and the adapter. It passes adapter clicks on to
 * an optional OnEdicolaListClick after a full refresh that moves the highlight. The adapter owns
 * the selected position; this class saves it into a Bundle and fades the right list in or out.
 */
package it.taldalor.edicola.edicola.list;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.utility.AnimationUtils;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.util.List;

public class EdicolaList {

    public RecyclerView listView;

    private final String SELECTED_KEY = "EDICOLA_LIST_SELECTED_POSITION";

    // Gestione click
    private OnEdicolaListClick mEdicolaListClickListener;
    /**
     * Row click callback; it receives the adapter position and the first issue of the clicked
     * edition.
     */
    public interface OnEdicolaListClick {
        public void click(int position, Issue currentIssue);
    }

    public EdicolalistAdapterRecycler mListAdapter;

    /**
     * Only one of rightItems or items is used, chosen by isRightList, and a non-null
     * savedInstanceState becomes the adapter's animate flag. If the chosen view id is not in
     * rootView, the adapter is still built, but no layout manager, adapter binding or click relay
     * is set.
     */
    public EdicolaList(View rootView, List<Edition> rightItems, List<Edition> items, boolean isRightList, Bundle savedInstanceState) {

        if (isRightList) {
            this.listView = (RecyclerView) rootView.findViewById(R.id.right_list_view);
            this.mListAdapter = new EdicolalistAdapterRecycler(rightItems, rootView.getContext(), savedInstanceState != null, true);
        } else {
            this.listView = (RecyclerView) rootView.findViewById(R.id.list_view);
            this.mListAdapter = new EdicolalistAdapterRecycler(items, rootView.getContext(), savedInstanceState != null, false);
        }


        if (this.listView != null) {

            if (!isRightList) {
                // The main list scrolls vertically in landscape and horizontally in portrait.
                int orientation =
                        (rootView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                ? LinearLayoutManager.VERTICAL
                                : LinearLayoutManager.HORIZONTAL;

                this.listView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), orientation, false));
            } else {
                this.listView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
            }

            this.listView.setAdapter(mListAdapter);

            // The adapter has already stored the clicked position as selected, so this full
            // refresh repaints the old row plain and the new one red.
            mListAdapter.setOnClickListener(new EdicolalistAdapterRecycler.ItemClickListener() {
                @Override
                public void onItemClick(Issue issue, int position) {

                    // Cliccato: deseleziono tutti
                    mListAdapter.notifyDataSetChanged();

                    // Clicks that arrive before setEdicolaListClickListener is called are dropped.
                    if (EdicolaList.this.mEdicolaListClickListener != null)
                        EdicolaList.this.mEdicolaListClickListener.click(position, issue);
                }

            });
        }
    }

    public void showRightList() {
        AnimationUtils.fadeInAndVisibleView(listView);
    };

    public void hideRightList() {
        AnimationUtils.fadeOutAndGoneView(listView);
    };

    public void setEdicolaListClickListener(OnEdicolaListClick mEdicolaListClickListener) {
        this.mEdicolaListClickListener = mEdicolaListClickListener;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SELECTED_KEY, this.mListAdapter.getSelected());
    }

}
