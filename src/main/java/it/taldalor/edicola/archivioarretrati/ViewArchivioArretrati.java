/*
 * Shows either the saved (downloaded) archive or the list of back issues as an expandable list of
 * newspapers and their editions, next to a grid of the issues in the chosen edition. The
 * constructor loads the items, drops those with no editions, builds a MenuAdapter and draws the
 * grid once; each later edition change in that adapter redraws the grid and then tells the
 * callbacks. refreshGrid is the hub: every call makes a fresh IssueAdapter and rewires the single,
 * selected and delete-all actions. Each delete asks for confirmation, reloads the archive from
 * ConfigurationDB and redraws again. The context must be an Activity whose application is
 * ApplicationDS, and refreshGrid also casts it to EdicolaContainer in archive mode or when nothing
 * is shown.
 */
package it.taldalor.edicola.archivioarretrati;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;
import it.telnomex.rest.model.arretrati.ArchiveItem;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ViewArchivioArretrati {

    public interface OnDeleteAll {
        void deleteAll(ArrayList<Issue> listIssue);
    }

    /**
     * delete receives the current menuAdapter, which is null once the last edition is gone, so
     * implementers must handle null; editionChanged fires after the grid has been rebuilt for a
     * newly chosen edition.
     */
    public interface OnDelete {
        void delete(MenuAdapter menuAdapter);

        void editionChanged();
    }

    /**
     * Receives the group index first and the child index second of the edition just chosen in the
     * list.
     */
    public interface SelectionEditionCallback {
        public void onSelectedEdition(int group_select,
                                      int child_select);
    }

    private SelectionEditionCallback onSelectedEdition;
    public GridView gridView;
    private IssueAdapter.IssueClick onIssueClickListener;
    private TextView text_empty;
    private OnDeleteAll onDeleteAllListener;
    private IssueAdapter issueAdapter;
    /**
     * Snapshot of the issues checked for deletion, filled just before the confirmation dialog
     * opens and read by its OK action.
     */
    ArrayList<Issue> listIssue;
    private OnDelete onDeleteListener;
    private ApplicationDS applicationDS;
    private Context context;
    private ExpandableListView expandableListView;
    /**
     * True means downloaded issues from ConfigurationDB, false means back issues from
     * ApplicationDS; it picks the data source, the visible delete controls, the IssueAdapter mode
     * and the empty-state message.
     */
    private boolean archivio = false;
    private MenuAdapter menuAdapter;
    private ConfigurationDB configurationDB;
    /**
     * Backs menuAdapter; after a deletion it is replaced by a fresh database result, which is then
     * pushed into the adapter through setNewspapers.
     */
    List<ArchiveItem> newspapers;
    private LinearLayout deleteAllBtn;

    public void setOnSelectedEdition(SelectionEditionCallback onSelectedEdition) {
        this.onSelectedEdition = onSelectedEdition;
    }

    /**
     * group_selected and child_selected are handed to MenuAdapter as the starting selection that
     * refreshGrid reads.
     */
    public ViewArchivioArretrati(Context context, View view, boolean archivio,
                                 int group_selected, int child_selected) {
        init(context, view, archivio, group_selected, child_selected);
    }

    private void init(Context context, View view, boolean archivio, final int group_selected,
                      final int child_selected) {
        applicationDS = (ApplicationDS)
                ((Activity) context).getApplication();
        this.archivio = archivio;
        this.context = context;
        expandableListView = (ExpandableListView) view
                .findViewById(R.id.listview_archivioarretrati);
        gridView = (GridView) view.findViewById(R.id.gridview_archivioarretrati);
        text_empty = (TextView) view.findViewById(R.id.text_empty);
        deleteAllBtn = (LinearLayout) view.findViewById(R.id.delete_all_btn);
        configurationDB = new ConfigurationDB(context);
        listIssue = new ArrayList<Issue>();
        // Archive items come from the database and are sorted by name; back issues keep the order
        // ApplicationDS gives them, and the per-screen delete-all button is hidden.
        if (archivio) {
            newspapers = configurationDB.getArchivedIssues();
            sortingList();
        } else {
            newspapers = ((ApplicationDS) ((Activity) context).getApplication())
                    .getArretrati();
            deleteAllBtn.setVisibility(View.GONE);
        }

        if (newspapers != null && newspapers.size() > 0) {
            // drop newspapers without editions
            Iterator<ArchiveItem> iterator = newspapers.iterator();
            while (iterator.hasNext()) {
                ArchiveItem archiveItem = iterator.next();
                if (archiveItem.getEditions().size() == 0)
                    iterator.remove();
            }
            menuAdapter = new MenuAdapter(newspapers, child_selected, group_selected);
        } else
            menuAdapter = null;

        // With a null adapter the list shows nothing, and refreshGrid below falls into its
        // empty-state branch.
        expandableListView.setAdapter(menuAdapter);

        // Changing edition rebuilds the grid first, then passes group before child to
        // onSelectedEdition, matching its parameter order.
        if (menuAdapter != null)
            menuAdapter.setOnChangeEditionListener(new MenuAdapter.ChangeEdition() {

                @Override
                public void changeEdition(int child_select, int group_select) {
                    refreshGrid();
                    if (onSelectedEdition != null) {
                        onSelectedEdition.onSelectedEdition(group_select,
                                child_select);
                    }
                    if (onDeleteListener != null) {
                        onDeleteListener.editionChanged();
                    }
                }
            });

        // Three columns in landscape and two in portrait; refreshGridAfterRotation applies the
        // same rule.
        if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(2);
        }

        refreshGrid();
    }

    /**
     * Reads the orientation from the stored context rather than a view, then rebuilds the grid
     * adapter as well as the column count. It does nothing if the grid was never found.
     */
    public void refreshGridAfterRotation() {
        // check if grid exists
        if (gridView != null) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                gridView.setNumColumns(3);
            } else {
                gridView.setNumColumns(2);
            }
            refreshGrid();
        }
    }

    public MenuAdapter getMenuAdapter() {
        return menuAdapter;
    }

    public void setOnDeleteListener(OnDelete onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    public void refreshGrid() {
        if (menuAdapter != null) {
            int group_position = Math.min(menuAdapter.getGroup_selected(), menuAdapter.getGroupCount());
            int child_position = Math.min(menuAdapter.getChild_selected(), menuAdapter.getChildrenCount(group_position));
            Edition edition = menuAdapter.getChild(group_position, child_position);
            // A new IssueAdapter on every call means issues checked for deletion in the previous
            // grid are not kept across refreshes.
            issueAdapter = new IssueAdapter(edition.getIssues(), archivio);
            issueAdapter.setOnIssueClickListener(new IssueAdapter.IssueClick() {

                @Override
                public void delete(final Issue downloadedIssue) {
                    // Removes the database row and the folder at
                    // applicationFolder/newspaper/issue/edition/, then reloads and re-sorts the
                    // archive. If nothing is left, it detaches the list adapter, tells the
                    // listener, and redraws, which shows the empty message.
                    alert("Vuoi eliminare l'edizione selezionata?", new Runnable() {

                        @Override
                        public void run() {
                            configurationDB.deleteDownloadedIssue(downloadedIssue);
                            File folder = new File(FileUtility.getApplicationFolder(context) + "/"
                                                           + downloadedIssue.getNewspaper() + "/"
                                                           + downloadedIssue.getIssue() + "/"
                                                           + downloadedIssue.getEdition() + "/");
                            FileUtility.deleteFileOrFolder(folder);
                            newspapers.clear();
                            newspapers = configurationDB.getArchivedIssues();
                            sortingList();
                            if (newspapers.size() > 0) {
                                menuAdapter.setNewspapers(newspapers);
                                menuAdapter.notifyDataSetChanged();
                            } else {
                                menuAdapter = null;
                                expandableListView.setAdapter(menuAdapter);
                            }
                            if (onDeleteListener != null)
                                onDeleteListener.delete(menuAdapter);
                            refreshGrid();
                        }
                    });
                }

                @Override
                public void apriIssue(Issue issue) {
                    if (onIssueClickListener != null)
                        onIssueClickListener.apriIssue(issue);
                }
            });
            // With items left, non-normal screens show the container's delete-all button, while
            // normal screens show the local one and hide the container's; the delete-selected
            // button is shown in both cases. The click listeners are set on every refresh, so each
            // one replaces the previous.
            if (archivio) {
                if (newspapers.size() > 0) {
                    if (!Utility.isNormalScreen(context)) {
                        ((EdicolaContainer) context).mBtnDeleteAllPref.setVisibility(View.VISIBLE);
                    } else {
                        deleteAllBtn.setVisibility(View.VISIBLE);
                        ((EdicolaContainer) context).mBtnDeleteAllPref.setVisibility(View.GONE);
                    }
                    ((EdicolaContainer) context).mDeletePref.setVisibility(View.VISIBLE);
                }
                ((EdicolaContainer) context).mBtnDeleteAllPref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert("Vuoi eliminare tutte le edizioni?", new Runnable() {
                            @Override
                            public void run() {
                                // Wipes the database table data and the whole application folder,
                                // not just newspaper subfolders, then empties the list and
                                // detaches the adapter so the redraw shows the empty state.
                                configurationDB.deleteAllTable();
                                String appDir = FileUtility.getApplicationFolder(context);
                                File fileToDelete = new File(appDir);
                                FileUtility.deleteFileOrFolder(fileToDelete);

                                newspapers.clear();
                                menuAdapter = null;
                                expandableListView.setAdapter(menuAdapter);
                                if (onDeleteListener != null) {
                                    onDeleteListener.delete(menuAdapter);
                                }
                                refreshGrid();

                            }
                        });
                    }
                });
                ((EdicolaContainer) context).mDeletePref.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // At least one checked issue is needed; otherwise only a toast appears and
                        // no dialog opens.
                        if (issueAdapter.getIssueListForDelete().size() > 0) {
                            // listIssue takes the current selection only, so a choice cancelled
                            // earlier is not deleted on this confirm.
                            listIssue.clear();
                            listIssue.addAll(issueAdapter.getIssueListForDelete());
                            alert("Vuoi eliminare l'edizione selezionata?", new Runnable() {

                                @Override
                                public void run() {
                                    // For each issue, the row and folder are deleted, the archive
                                    // is reloaded, the adapter is updated and the listener is
                                    // called; the grid is redrawn once after the loop. Deleting
                                    // two issues, for example, calls onDeleteListener.delete
                                    // twice.
                                    for (Issue issue : listIssue) {
                                        configurationDB.deleteDownloadedIssue(issue);
                                        File folder = new File(FileUtility.getApplicationFolder(context) + "/"
                                                                       + issue.getNewspaper() + "/"
                                                                       + issue.getIssue() + "/"
                                                                       + issue.getEdition()+ "/");
                                        FileUtility.deleteFileOrFolder(folder);
                                        newspapers.clear();
                                        newspapers = configurationDB.getArchivedIssues();
                                        sortingList();
                                        if (newspapers.size() > 0) {
                                            menuAdapter.setNewspapers(newspapers);
                                            menuAdapter.notifyDataSetChanged();
                                        } else {
                                            menuAdapter = null;
                                            expandableListView.setAdapter(menuAdapter);
                                        }
                                        if (onDeleteListener != null)
                                            onDeleteListener.delete(menuAdapter);
                                    }
                                    refreshGrid();




                                }
                            });
                        } else
                            Toast.makeText(context, "Selezionare almeno una edizione", Toast.LENGTH_SHORT).show();
                    }
                });


            }
            // Wired in both modes, though in back-issue mode the button stays hidden. It hides
            // itself first, then does the same full wipe as the container's delete-all button.
            deleteAllBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    alert("Vuoi eliminare tutte le edizioni?", new Runnable() {

                        @Override
                        public void run() {
                            deleteAllBtn.setVisibility(View.GONE);
                            configurationDB.deleteAllTable();
                            String appDir = FileUtility.getApplicationFolder(context);
                            File fileToDelete = new File(appDir);
                            FileUtility.deleteFileOrFolder(fileToDelete);

                            newspapers.clear();
                            menuAdapter = null;
                            expandableListView.setAdapter(menuAdapter);
                            if (onDeleteListener != null)
                                onDeleteListener.delete(menuAdapter);
                            refreshGrid();

                        }
                    });
                }
            });
            // Showing the grid and hiding the empty text reverses what the empty branch below
            // does.
            gridView.setAdapter(issueAdapter);

            gridView.setVisibility(View.VISIBLE);
            text_empty.setVisibility(View.GONE);
        } else {

            ((EdicolaContainer) context).mBtnDeleteAllPref.setVisibility(View.GONE);
            ((EdicolaContainer) context).mDeletePref.setVisibility(View.GONE);
            deleteAllBtn.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            text_empty.setVisibility(View.VISIBLE);
            if (archivio)
                text_empty.setText("Nessuna edizione salvata");
            else
                text_empty.setText("Errore durante il caricamento degli arretrati");
        }
    }

    public void setOnIssueClickListener(IssueAdapter.IssueClick issueClick) {
        onIssueClickListener = issueClick;
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so the action runs only when OK is
     * pressed, and it runs before the dialog is dismissed. The dialog title is the app name.
     */
    private void alert(String message, final Runnable runnable) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                context);
        alert.setTitle(context.getString(R.string.app_name));
        alert.setMessage(message);
        alert.setCancelable(false);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                runnable.run();
                dialog.dismiss();

            }
        });
        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.create().show();

    }


    /**
     * Sorts newspapers in place by name, ignoring case, so it needs a non-null list and non-null
     * names; for example "corriere" comes before "Gazzetta".
     */
    private void sortingList() {
        Collections.sort(newspapers, new Comparator<ArchiveItem>() {
            @Override
            public int compare(ArchiveItem o1, ArchiveItem o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

}
