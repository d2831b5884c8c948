/*
 * Listener for a Downloader's steps. Each call passes the progress and max step counts, except
 * completed, which passes the Timone once every step is counted.
 */
package it.taldalor.flipper.download;

import it.telnomex.rest.model.timone.Page;
import it.telnomex.rest.model.timone.Timone;

public interface OnDownload {

    void started(int progress, int max);

    void coverCompleted(int progress, int max);
    void sqlCompleted(int progress, int max);

    void thumbCompleted(int progress, int max, Page page);
    void pdfCompleted(int progress, int max, Page page);
    void pageCompleted(int progress, int max, Page page);

    void completed(Timone timone);
}
