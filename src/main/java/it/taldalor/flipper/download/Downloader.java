/*
 * Downloads an issue's enrichments, cover, SQLite database and each page's thumbnail and PDF on
 * its own thread, then queues each page's PDF-to-image render on a Renderer, reporting every step
 * to an OnDownload listener. getInstance creates and starts the one static instance, and
 * destroyDownloader interrupts it together with its renderer. Both this thread and the render pool
 * threads advance progress toward maxProgress. checkCompleted fires completed once they meet, but
 * only after setStarted has run. The static context set by getInstance is read throughout run.
 */
package it.taldalor.flipper.download;

import android.content.Context;

import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.arricchimenti.EnrichmentsResponse;
import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class Downloader extends Thread implements Serializable {

    private static final String TAG = "Downloader";
    /**
     * Base URL for downloads: every remote path taken from the Timone is appended to it.
     */
    private static final String PATH_REMOTO_INIZIALE = it.telnomex.rest.Params.host("https://cdn.example/_deploy/content/");
    /**
     * Shared instance: getInstance creates one only while this is null, and destroyDownloader
     * clears it.
     */
    private static Downloader downloader;

    private OnDownload onDownloadListener;
    private String pathCover, pathFolderTemp, pathFolderVersion;
    /**
     * started turns true on the first file that really has to be fetched or rendered, and
     * checkCompleted turns it false again.
     */
    private boolean started = false, coverCompleted = false, dbCompleted = false;
    private int progress = 0, maxProgress = 0;
    private Timone timone;
    /**
     * Static, so each getInstance call replaces the context for whichever instance is running.
     */
    private static Context mContext;
    private Renderer renderer;
    private long starting_time;

    private Downloader() {

    }

    private Downloader(String pathFolderTemp, String pathFolderTIMONI, String pathFolderVERSION, Timone timone) {
        this.timone = timone;
        this.pathFolderVersion = pathFolderVERSION;
        this.pathFolderTemp = pathFolderTemp;
    }


    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public boolean isStarted() {
        return started;
    }

    public long getStarting_time() {
        return starting_time;
    }

    @Override
    public void run() {

        starting_time = System.currentTimeMillis();
        renderer = new Renderer();

        // The version folder must exist before the SQLite file and the IMG subfolder are written
        // under it.
        File fo_issue = new File(pathFolderVersion);
        if (!fo_issue.exists()) fo_issue.mkdirs();

        progress = 0;
        // Three steps per page (thumbnail, PDF, rendered image) plus three fixed steps, e.g. 10
        // pages give 33; the three fixed steps are counted before the page loop.
        maxProgress = (timone.getPages().size() * 3) + 3;

        boolean hasEnrichments = !timone.isXmlOldVersion();

        String  newspapercode = timone.getNewspaper().getCode(),
                editioncode = timone.getEdition().getCode(),
                issuecode = timone.getIssue().getCode(),
                version = timone.getVersion();

        // Enrichments are fetched only for the newer XML format; any failure is logged and the
        // download goes on without them.
        if (!timone.isXmlOldVersion()) {
            try {
                EnrichmentsResponse enrichmentsResponse = CallAPI.getEnrichments(mContext, newspapercode, editioncode, issuecode, version);
                if (enrichmentsResponse != null) {
                    timone.setEnrichments(enrichmentsResponse.getPageEnrichments());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // First of the three fixed steps, counted whether or not enrichments were fetched.
        progress++;
        File fo_cover_folder;
        fo_cover_folder = new File(FileUtility.getFolderCover(mContext));
        if (!fo_cover_folder.exists()) fo_cover_folder.mkdirs();
        if (null != timone.getCover()) {
            String cover;
            // Prefers the high-resolution cover and falls back to the low one.
            if (null != timone.getCover().getCoverHigh()) cover = timone.getCover().getCoverHigh();
            else cover = timone.getCover().getCoverLow();
            pathCover = timone.getPathCover(mContext);
            File f = new File(pathCover);
            if (!f.exists()) {
                try {
                    // Retries with no limit and no pause until downloadFile reports success; only
                    // an interrupt breaks out, and an IOException ends the cover attempt. Each
                    // attempt gets a fresh temp name from getPathFileTemp.
                    while (!NetworkUtility.downloadFile(getPathFileTemp(f.getName()), PATH_REMOTO_INIZIALE  + cover, pathCover)) {
                        if (!Thread.currentThread().isInterrupted()) {
                        } else {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Set even when there is no cover or its download failed, so the step is still counted.
        coverCompleted = true;
        progress++;
        if (onDownloadListener != null) onDownloadListener.coverCompleted(progress, getMaxProgress());


        //DOWNLOAD SQL
        String pathSQL;
        // A missing database is skipped, but its step is still counted below.
        if (null != timone.getSqLite()) {
            pathSQL = timone.getPathSQLite(pathFolderVersion);
            File f = new File(pathSQL);
            if (!f.exists()) {
                try {
                    while (!NetworkUtility.downloadFile(getPathFileTemp(f.getName()), PATH_REMOTO_INIZIALE  + timone.getSqLite(), pathSQL)) {
                        if (!Thread.currentThread().isInterrupted()) {
                        } else {
                            break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        dbCompleted = true;
        progress++;
        if (onDownloadListener != null) onDownloadListener.sqlCompleted(progress, getMaxProgress());


        for (Page page : timone.getPages()) {

            String pathTHUMB = page.getPathThumbnail(pathFolderVersion, page.getPage());
            String pathPDF = page.getPathPDF(pathFolderVersion);
            String pathLow = page.getPathLow(pathFolderVersion);

            try {

                File fileTHUMB = new File(pathTHUMB),
                        fileLOW = new File(pathLow),
                        filePDF = new File(pathPDF);
                // Files already on disk, and every file of an old-format XML, are skipped but
                // still counted, so the total is always reached.
                if (!fileTHUMB.exists() && !timone.isXmlOldVersion()) {
                    // started is set only here and before a render. If every file is already
                    // present, completed is never fired.
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(fileTHUMB.getName()), PATH_REMOTO_INIZIALE  + page.getThumb(), pathTHUMB)) {
                        if (!Thread.currentThread().isInterrupted()) {
                        } else {
                            break;
                        }
                    }
                    // The retry loop only breaks on an interrupt, so this turns it into the catch
                    // below, which leaves the page loop.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                }

                // Render threads count pages too, so every page step is counted under the lock.
                synchronized (this) { progress++; }
                if (onDownloadListener != null) onDownloadListener.thumbCompleted(progress, getMaxProgress(), page);

                if (!filePDF.exists() && !timone.isXmlOldVersion()) {
                    setStarted();
                    while (!NetworkUtility.downloadFile(getPathFileTemp(filePDF.getName()), PATH_REMOTO_INIZIALE  + page.getPdf(), pathPDF)) {
                        if (!Thread.currentThread().isInterrupted()) {
                        } else {
                            break;
                        }
                    }
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                }

                synchronized (this) { progress++; }
                if (onDownloadListener != null) onDownloadListener.pdfCompleted(progress, getMaxProgress(), page);


                // The render runs asynchronously, and its step is counted in the callback on a
                // pool thread. So progress can reach the max after run returns, which is why the
                // callback calls checkCompleted too.
                if (!fileLOW.exists() && !timone.isXmlOldVersion()) {
                    File fo_Low = new File(pathFolderVersion + "/IMG/");
                    // mkdir is enough here because the version folder was created at the start of
                    // run.
                    if (!fo_Low.exists()) fo_Low.mkdir();
                    setStarted();

                    //START RENDER ASYNC
                    renderer.addPDFRender(getPathFileTemp(fileLOW.getName()), page, pathPDF, pathLow, new IRendererEvents() {
                        public void PDFCompleted(final Page page) {
                            // marks the page as ready once its image is rendered
                            page.setReady(true);
                            synchronized (Downloader.this) { progress++; }
                            if (onDownloadListener != null) onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                            checkCompleted();
                        }
                    });
                    // addPDFRender does not check the thread's flag, so an interrupt during
                    // queuing is caught here.
                    if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                } else {
                    // The image exists or the XML is old, so the page's last step is counted at
                    // once.
                    synchronized (this) { progress++; }
                    if (onDownloadListener != null) onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // As for the cover, a failed download still passes the page's steps left (all three
                // when the thumbnail failed, else the PDF and the image), so the total is reached.
                synchronized (this) { progress += new File(pathTHUMB).exists() ? 2 : 3; }
                if (onDownloadListener != null) onDownloadListener.pageCompleted(progress, getMaxProgress(), page);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Leaves the remaining pages uncounted, so progress stays below the max and
                // completed is not fired.
                break;
            }

            checkCompleted();
        }

        checkCompleted();


    }

    /**
     * Fires completed once per run: started is cleared so later calls do nothing until setStarted
     * runs again. Synchronized, as render threads call it too.
     */
    private synchronized void checkCompleted() {
        if (started && getProgress() == getMaxProgress()) {
            if (onDownloadListener != null) onDownloadListener.completed(timone);
            started = false;
        }
    }

    /**
     * Notifies started once, with the progress already counted, for example 3 of 33 when the first
     * thumbnail is fetched.
     */
    private void setStarted() {
        if (!started) {
            started = true;
            if (onDownloadListener != null) onDownloadListener.started(getProgress(), getMaxProgress());
        }
    }

    @Override
    public void interrupt() {
        if (null != renderer) renderer.interrupt();
        super.interrupt();
    }

    public boolean isCoverCompleted() {
        return coverCompleted;
    }

    public String getFolderCover() {
        return pathCover;
    }

    private String getPathFileTemp(String filename) {
        // A millisecond timestamp prefix keeps the temp names of successive retries apart. No
        // separator is added, so pathFolderTemp must supply its own.
        return pathFolderTemp + System.currentTimeMillis() + "_temp_" + filename;
    }

    public void setOnDownloadListener(OnDownload onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * Replaces the static instance without interrupting any earlier one.
     */
    public static void start(Context mContext, String pathFolderTIMONI, String pathFolderVERSION, Timone timone) {
        downloader = new Downloader(NetworkUtility.getPathFolderTemp(mContext), pathFolderTIMONI,pathFolderVERSION, timone);
        downloader.start();
    }

    /**
     * Returns the running instance even for a different Timone. With no instance and a null Timone
     * it returns null.
     */
    public static Downloader getInstance(Context context, Timone timone) {
        Downloader.mContext = context;
        if (downloader == null && null != timone) {
            start(context, timone.getPathFolderTimone(mContext), timone.getPathFolderVersion(mContext), timone);
        }
        return downloader;
    }
    public static void destroyDownloader(){
        if(downloader!=null) {
            downloader.interrupt();
            downloader = null;
        }
    }
}
