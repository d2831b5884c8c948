/*
 * Lists favorites stored in ConfigurationDB and lets the user open one or delete selected or all
 * favorites. onCreateView reads the list once, and initView sets which delete controls show; some
 * of these belong to the host activity, so it must be an EdicolaContainer. onResume sets a new
 * PreferitiAdapter over the same LinkedList, and that adapter holds the checkbox selection.
 * Deletions pass through a confirm dialog that removes rows from the database and from the shared
 * list, then refreshes the adapter and the controls. A tapped row opens LoadPreferiti.
 */
package it.taldalor.edicola.preferiti;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.db.ConfigurationDB;
import it.db.models.Favorite;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.Utility;

import java.util.ArrayList;
import java.util.LinkedList;

public class Preferiti extends Fragment {
    private ConfigurationDB configurationDB;
    private View deleteAll;
    private View mContainerVuoto;
    private RecyclerView mRecyclerView;
    private PreferitiAdapter preferitiAdapter;
    /**
     * Shared with the adapter: removals made here show up in the list after notifyDataSetChanged.
     */
    private LinkedList<Favorite> favorites;
    /**
     * Snapshot of the adapter's selection, made when delete is pressed and read after the user
     * confirms.
     */
    private ArrayList<Favorite> mFavouriteDeleteList;
    // Log TAG
    private static final String TAG = "Favorites";


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourite, null);
        mContainerVuoto = v.findViewById(R.id.container_vuoto);
        deleteAll = v.findViewById(R.id.delete_all_btn);

        //Load Favorites from db
        configurationDB = new ConfigurationDB(getActivity());
        // Read only when the view is built; onResume reuses this list without going back to the
        // database.
        favorites = configurationDB.loadFavorites();
        mFavouriteDeleteList = new ArrayList<>();

        initView(v);



        return v;
    }

    /**
     * Inizializza vista
     */
    private void initView(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_favourite);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setVisibility(View.VISIBLE);
        // Zero favorites show the empty container and hide both delete controls; one shows
        // delete-selected only; two or more also show delete-all.
        if (favorites.size() > 0) {
            mContainerVuoto.setVisibility(View.GONE);
            ((EdicolaContainer) getActivity()).mDeletePref.setVisibility(View.VISIBLE);
            if (favorites.size() > 1) {
                // On normal screens delete-all sits in this fragment's layout; otherwise the host
                // activity's button is used.
                if (Utility.isNormalScreen(getContext())) {
                    deleteAll.setVisibility(View.VISIBLE);
                } else {
                    ((EdicolaContainer) getActivity()).mBtnDeleteAllPref.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mContainerVuoto.setVisibility(View.VISIBLE);
            ((EdicolaContainer) getActivity()).mDeletePref.setVisibility(View.GONE);
            ((EdicolaContainer) getActivity()).mBtnDeleteAllPref.setVisibility(View.GONE);
        }

        if (Utility.isNormalScreen(getContext())) {
            deleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert("Vuoi eliminare tutti preferiti?", true);
                }
            });
        } else {
            ((EdicolaContainer) getActivity()).mBtnDeleteAllPref.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert("Vuoi eliminare tutti preferiti?", true);
                }
            });
        }

        ((EdicolaContainer) getActivity()).mDeletePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferitiAdapter.getFavoriteArrayList().size() > 0) {
                    // The current selection is copied so the dialog handler can work on it after
                    // confirmation; a choice cancelled earlier is not kept.
                    mFavouriteDeleteList.clear();
                    mFavouriteDeleteList.addAll(preferitiAdapter.getFavoriteArrayList());
                    alert("Vuoi eliminare i preferiti selezionati?", false);
                } else {
                    Toast.makeText(getContext(), "Selezionare almeno una preferito", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The position indexes favorites directly, since the adapter shows this same list in the same
     * order.
     */
    private void openSelected(int position) {
        if (favorites != null && favorites.size() > 0) {
            openFavorite(favorites.get(position));
            preferitiAdapter.notifyDataSetChanged();
        }
    }

    private void openFavorite(Favorite fav) {
        // The list is hidden while LoadPreferiti is shown; onResume shows it again on return.
        mRecyclerView.setVisibility(View.GONE);

        Intent i = new Intent(getActivity(), LoadPreferiti.class);
        i.putExtra("favourite", fav);
        startActivity(i);
    }


    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.setVisibility(View.VISIBLE);
        // A new adapter starts with an empty selection, so rows checked before leaving are
        // unchecked on return.
        preferitiAdapter = new PreferitiAdapter(getActivity(), favorites, new PreferitiAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openSelected(position);
            }
        });
        mRecyclerView.setAdapter(preferitiAdapter);

        preferitiAdapter.notifyDataSetChanged();
    }

    /**
     * With all true every favorite is deleted; with all false only the mFavouriteDeleteList
     * snapshot is. Because the dialog cannot be cancelled, it closes only through its two buttons.
     */
    private void alert(String message, final boolean all) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle(R.string.app_name);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!all) {
                    for (int i = 0; i < mFavouriteDeleteList.size(); i++) {
                        configurationDB.deleteFavorite(mFavouriteDeleteList.get(i));
                        // contains and remove match through Favorite.equals; the selection holds
                        // the very objects from this list, so those match.
                        if (favorites.contains(mFavouriteDeleteList.get(i))) {
                            favorites.remove(mFavouriteDeleteList.get(i));
                        }
                    }
                    // The deleted items leave the selection, so a later press needs a new one.
                    preferitiAdapter.getFavoriteArrayList().clear();
                }
                else {
                    // Each row is deleted from the database first; the in-memory list is then
                    // emptied in one step.
                    for (int j = 0; j < favorites.size(); j++) {
                        configurationDB.deleteFavorite(favorites.get(j));
                    }
                    favorites.clear();
                }
                preferitiAdapter.notifyDataSetChanged();

                // With nothing left, the empty container replaces the list and both delete
                // controls are hidden.
                if (favorites.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mContainerVuoto.setVisibility(View.VISIBLE);

                    ((EdicolaContainer) getActivity()).mDeletePref.setVisibility(View.GONE);
                    ((EdicolaContainer) getActivity()).mBtnDeleteAllPref.setVisibility(View.GONE);
                }
                // Below two items the delete-all button is hidden again, in the layout on normal
                // screens and in the container otherwise, following the rule used when the view is
                // built.
                if (Utility.isNormalScreen(getContext()) && favorites.size() <= 1) {
                    deleteAll.setVisibility(View.GONE);
                } else if (favorites.size() <= 1) {
                    ((EdicolaContainer) getActivity()).mBtnDeleteAllPref.setVisibility(View.GONE);
                }
            }
        });
        alert.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });
        alert.create().show();
    }
}
