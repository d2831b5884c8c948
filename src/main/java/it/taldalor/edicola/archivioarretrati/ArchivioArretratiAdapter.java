/*
 * Supplies the pages of a ViewPager for the back-issue screen: one page for a single archive type,
 * two for BOTH, where position 0 is the online listing and position 1 the offline one. Each
 * instantiateItem inflates a fresh page, wraps it in a ViewArchivioArretrati built with the
 * remembered group and child selection, passes on the issue click listener and the
 * OnInstantiateItem hook, and routes edition choices through internalSelectedEdition, so pages
 * built later open on the same edition. On screens that are not normal size the offline page also
 * fills an info box: checkMemoria measures the application folder and stores the total in
 * PrefUtil, and setInfoBox then reads it back next to the device capacity.
 */
package it.taldalor.edicola.archivioarretrati;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import it.taldalor.edicola.R;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.PrefUtil;
import it.taldalor.utility.Utility;

import java.io.File;
import java.io.Serializable;

public class ArchivioArretratiAdapter extends PagerAdapter {
    private Context context;
    private Type type;
    private OnInstantiateItem onInstantiateItemListener;
    /**
     * Info box of the page inflated most recently; it is reassigned on every instantiateItem call.
     */
    private LinearLayout mLinearLayout_spazio;
    private IssueAdapter.IssueClick onIssueClickListener;
    /**
     * Last online and last offline page views built; each stays null until its page is
     * instantiated and is read by refreshGridOnRotate.
     */
    private ViewArchivioArretrati arretrati;
    private ViewArchivioArretrati archivio;
    /**
     * Edition selection given to every newly built page; internalSelectedEdition updates it when
     * the user picks an edition.
     */
    private int selected_group;
    private int selected_child;
    private ViewArchivioArretrati.SelectionEditionCallback onSelectedEdition;

    /**
     * group and child set the edition each page starts on; type fixes how many pages getCount
     * reports.
     */
    public ArchivioArretratiAdapter(int group, int child,Context context, Type type) {
        selected_group = group;
        selected_child = child;
        this.context = context;
        this.type = type;
    }

    public enum Type implements Serializable {
        ARCHIVE_ONLINE,
        ARCHIVE_OFFLINE,
        BOTH
    }

    /**
     * Runs checkMemoria first so the percentage below uses a freshly measured folder size rather
     * than an older stored one.
     */
    private static void setInfoBox(Context ctx,View v) {
        checkMemoria(ctx);
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The cast to long happens before the multiply, so a large block count times block size
        // does not overflow int.
        long bytesTotal = stat.getBlockSize() * (long) stat.getBlockCount();
        long megABytes = bytesTotal / (1024 * 1024);
        stat.getAvailableBlocks();
        stat.getFreeBlocks();
        TextView dispositivo = (TextView) v.findViewById(R.id.txt_spazio_totale_device);
        // total size rounded to a nominal capacity in GB, "0" when not recognised
        String strpaz = "0";
        if (megABytes <= 16384) {
            strpaz = "" + 16;
        } else if (megABytes > 16384 && megABytes <= 32768) {
            strpaz = "" + 32;
        } else if (megABytes > 32768 && megABytes <= 65536) {
            strpaz = "" + 64;
        } else if (megABytes > 65536 && megABytes <= 131072) {
            strpaz = "" + 128;
        } else if (megABytes > 131072 && megABytes <= 262144) {
            strpaz = "" + 256;
        }
        dispositivo.setText(strpaz);
        long spazioOccupato = PrefUtil.getInstance().getSpazioOccupato();
        TextView txt_percentuale_memoria_occupata = (TextView) v.findViewById(R.id.txt_percentuale_memoria_occupata);
        // Used space as a whole percentage of total storage, truncated: 2 GB used on a 64 GB
        // volume gives 100 × 2147483648 / 68719476736 = 3.125, shown as 3%.
        int percentuale = (int) ((double) (100 * spazioOccupato) / (double) bytesTotal);
        txt_percentuale_memoria_occupata.setText(percentuale + "%");
        TextView txt_descrizione_spazio_occupato = (TextView) v.findViewById(R.id.txt_descrizione_spazio_occupato);
        // Below one whole GB the figure is given in MB, so 500 MB shows "occupati: 500 Mb"; from 1
        // GB up it is whole GB, truncated, so 1.9 GB shows "1 Gb".
        if (toGigaBytes(spazioOccupato) == 0) {
            txt_descrizione_spazio_occupato.setText("occupati: " + toMegaBytes(spazioOccupato) + " Mb");
        } else {
            txt_descrizione_spazio_occupato.setText("occupati: " + toGigaBytes(spazioOccupato) + " Gb");
        }
        ProgressBar progress_memoria = (ProgressBar) v.findViewById(R.id.progress_memoria_utilizzata);
        progress_memoria.setMax(100);
        progress_memoria.setProgress(percentuale);
    }

    /**
     * Integer division truncates, so any value under 1073741824 bytes yields 0, which setInfoBox
     * uses to switch to MB.
     */
    private static long toGigaBytes(long bytes) {
        return bytes / (1024 * 1024 * 1024);
    }

    private static long toMegaBytes(long bytes) {
        return bytes / (1024 * 1024);
    }

    /**
     * Public so callers can refresh the stored used-space figure outside the info box; the walk is
     * recursive, so its cost grows with the number of files.
     */
    public static void checkMemoria(Context context) {
        long spaziooccupato = dirSize(new File(FileUtility.getApplicationFolder(context)));
        PrefUtil.getInstance().setSpazioOccupato(spaziooccupato);
    }

    /**
     * Sums file lengths over the whole tree; a missing directory gives 0, and a listFiles result
     * of null ends the loop at once, so that directory adds 0.
     */
    private static long dirSize(File dir) {
        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; fileList != null && i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the total size
        }
        return 0;
    }

    public void setOnSelectedEdition(ViewArchivioArretrati.SelectionEditionCallback onSelectedEdition) {
        this.onSelectedEdition = onSelectedEdition;
    }

    /**
     * Refreshes at most one page: the online page when it exists with a menu adapter, otherwise
     * the offline one.
     */
    public void refreshGridOnRotate() {
        if (arretrati != null && arretrati.getMenuAdapter() != null) {
            arretrati.refreshGridAfterRotation();
        } else if (archivio != null && archivio.getMenuAdapter() != null) {
            archivio.refreshGridAfterRotation();
        }
    }

    public void setOnIssueClickListener(IssueAdapter.IssueClick onIssueClickListener) {
        this.onIssueClickListener = onIssueClickListener;
    }

    @Override
    public int getCount() {
        if (type == Type.BOTH) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Records the chosen edition so pages built later open on it, then forwards the choice and
     * calls notifyDataSetChanged only when an outside callback has been set.
     */
    ViewArchivioArretrati.SelectionEditionCallback internalSelectedEdition;
    {
        internalSelectedEdition = new ViewArchivioArretrati.SelectionEditionCallback() {
            @Override
            public void onSelectedEdition(int group, int child) {
                selected_group = group;
                selected_child = child;
                if (onSelectedEdition!=null) {
                    onSelectedEdition.onSelectedEdition(selected_group, selected_child);
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the view is attached to the container at the end of this
        // method and returned as the page object.
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_archivioarretrati_pager_item, null);
        mLinearLayout_spazio=(LinearLayout) v.findViewById(R.id.lay_info_box);
        // Under BOTH the position picks the page; with a single type getCount is 1, so only
        // position 0 is requested and the type alone decides.
        if (type == Type.ARCHIVE_ONLINE || (type == Type.BOTH && position == 0)) {

            // On normal screens the info box visibility is left untouched; elsewhere it is hidden
            // on the online page and shown on the offline one.
            if (!Utility.isNormalScreen(context)) {
                mLinearLayout_spazio.setVisibility(View.GONE);
            }
            arretrati = new ViewArchivioArretrati(container.getContext(), v, false, selected_group, selected_child);
            arretrati.setOnIssueClickListener(onIssueClickListener);
            if (onInstantiateItemListener != null) {
                onInstantiateItemListener.initArretrati(arretrati, arretrati.getMenuAdapter());
            }
            arretrati.setOnSelectedEdition(internalSelectedEdition);

        }
        if (type == Type.ARCHIVE_OFFLINE || (type == Type.BOTH && position == 1)) {
            if (!Utility.isNormalScreen(context)) {
                mLinearLayout_spazio.setVisibility(View.VISIBLE);
            }
            archivio = new ViewArchivioArretrati(container.getContext(), v, true, selected_group, selected_child);
            archivio.setOnIssueClickListener(onIssueClickListener);
            if (onInstantiateItemListener != null) {
                onInstantiateItemListener.initArchivio(archivio, archivio.getMenuAdapter());
            }
            archivio.setOnSelectedEdition(internalSelectedEdition);
            // The info box is only filled on screens where the branch above made it visible.
            if (!Utility.isNormalScreen(context)) {
                setInfoBox(context, v);
            }
        }
        container.addView(v);
        return v;
    }

    public void setOnInstantiateItemListener(OnInstantiateItem onInstantiateItemListener) {
        this.onInstantiateItemListener = onInstantiateItemListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because instantiateItem returns the page view itself, which isViewFromObject also
        // relies on when it compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Called right after each page view is built, with that page's menu adapter, before the
     * internal selection callback is attached to it.
     */
    public interface OnInstantiateItem {
        void initArchivio(ViewArchivioArretrati v, MenuAdapter adapter);
        void initArretrati(ViewArchivioArretrati v, MenuAdapter adapter);
    }

}
