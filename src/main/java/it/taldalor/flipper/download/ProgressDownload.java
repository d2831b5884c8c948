/*
 * Shows a progress overlay on top of an activity's window while a Downloader runs, and broadcasts
 * per-page thumbnail and render completion. start or resume installs its listener on the
 * downloader, replacing any earlier listener, and shows the overlay at once if the download has
 * already started. Callbacks arrive on download or render threads, so view changes are posted to
 * the UI thread, while broadcasts are sent directly. destroy removes the overlay and drops the
 * activity, so later callbacks change nothing.
 */
package it.taldalor.flipper.download;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.taldalor.sfogliatore.R;
import it.taldalor.utility.DSLog;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

public class ProgressDownload {

    private static final String TAG = "ProgressDownload";
    private Activity activity;
    private ProgressBar pb;
    private TextView tv;
    private View view_maschera;

    /**
     * Action prefixes. sendBroadcast appends an underscore and the page number, so a receiver
     * registers per page, for example THUMBCOMPLETED_5.
     */
    public static String
            ACTION_RENDER_COMPLETED = "RENDERCOMPLETED",
            ACTION_THUMB_COMPLETED = "THUMBCOMPLETED";

    private OnDownload onDownloadlistener = new OnDownload() {
        @Override
        public void started(final int progress, final int max) {
            // The overlay is shown only when none is up yet. The check is made again in
            // mostraMaschera on the UI thread.
            if (view_maschera == null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mostraMaschera(progress, max);
                    }
                });
        }

        public void coverCompleted(final int progress, final int max) {

        }
        public void sqlCompleted(final int progress, final int max) {

        }


        @Override
        public void thumbCompleted(final int progress, final int max, final Page page) {
            // The broadcast goes out even when no overlay is shown.
            sendBroadcast(ACTION_THUMB_COMPLETED, page);
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        update(progress, max);
                    }
                });
        }

        public void pdfCompleted(final int progress, final int max, Page page) {
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        update(progress, max);
                    }
                });
        }

        @Override
        public void pageCompleted(final int progress, final int max, Page page) {
            // Downloader also calls this after a failed page download, so the broadcast does not
            // prove the image exists.
            sendBroadcast(ACTION_RENDER_COMPLETED, page);
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        update(progress, max);
                    }
                });
        }

        @Override
        public void completed(final Timone timone) {
            if (view_maschera != null && activity != null)
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Removing the overlay also clears pb and tv, so any later update only
                        // logs.
                        nascondiMaschera();
                    }
                });
        }

    };

    private ProgressDownload(Activity activity) {
        this.activity = activity;
    }


    public static ProgressDownload start(Activity activity, Downloader downloader) {

        ProgressDownload progressDownload = new ProgressDownload(activity);
        downloader.setOnDownloadListener(progressDownload.onDownloadlistener);
        // Unlike the callbacks, this is not posted to the UI thread; it adds views on the calling
        // thread.
        if (downloader.isStarted())
            progressDownload.mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());

        Log.i(TAG, "INIT downloader ISSTARTED: " + downloader.isStarted());

        return progressDownload;

    }

    public void resume(Downloader downloader) {
        downloader.setOnDownloadListener(onDownloadlistener);
        if (downloader.isStarted())
            mostraMaschera(downloader.getProgress(), downloader.getMaxProgress());

    }

    public void update(int progress, int max) {
        // The max is set first, so a progress above the old max is not cut to it.
        if (pb != null) {
            pb.setMax(max);
            pb.setProgress(progress);
        }

        // Rounded percentage; for example, 11 of 33 gives 33.33, shown as 33. A max of 0 gives
        // NaN, which rounds to 0.
        double percentuale = Math.round(((double) progress / (double) max) * 100.0);
        if (tv != null)
            tv.setText("Download: " + (int) percentuale + " %");

        Log.i(TAG, String.format("PROGRESS UPDATE: %s / %s PERCENTAGE: %s", progress, max, percentuale));
    }

    public void mostraMaschera(final int progress, final int max) {

        // After destroy the activity is null, and an overlay posted before it is not shown.
        if (view_maschera == null && activity != null) {
            // Inflated without a parent and added to the decor view, so it covers the whole
            // window, including the activity's content.
            view_maschera = activity.getLayoutInflater().inflate(R.layout.activity_progressdownload, null);
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            vg.addView(view_maschera);
            tv = (TextView) view_maschera.findViewById(R.id.download_text);
            pb = (ProgressBar) view_maschera.findViewById(R.id.download_progress);
        }
        update(progress, max);
    }


    public void nascondiMaschera() {
        if (activity != null) {
            ViewGroup vg = (ViewGroup) activity.getWindow().getDecorView();
            if (view_maschera != null) {
                vg.removeView(view_maschera);
                view_maschera = null;
                pb = null;
                tv = null;
            }
        }
    }

    public void destroy() {
        nascondiMaschera();
        activity = null;
    }


    /**
     * Sends nothing once destroy has cleared the activity.
     */
    private void sendBroadcast(String action, Page page) {
        Intent intent = new Intent();
        intent.setAction(action + "_" + page.getPage());
        intent.putExtra("page", page.getPage());
        DSLog.d(TAG, "SEND BROADCAST - PAGE: " +  page.getPage());

        if(activity!=null)activity.sendBroadcast(intent);
    }

}
