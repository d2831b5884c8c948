/*
 * Renders one page's PDF to an image with PDFUtility.saveImage and reports success through
 * IRendererEvents. Renderer hands it to an executor, so run executes on a pool worker, and the
 * interrupt checks in run read that worker's flag, not this object's.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.taldalor.utility.PDFUtility;
import it.telnomex.rest.model.timone.Page;

import java.io.IOException;

public class RendererThread extends Thread implements Runnable{

    private IRendererEvents iRendererEvents;
    private String pathFileTemp, pathPDF, pathLow;
    private Page page;

    public RendererThread(String pathFileTemp, Page page, String pathPDF, String pathLow){
        this.pathFileTemp = pathFileTemp;
        this.page = page;
        this.pathPDF = pathPDF;
        this.pathLow = pathLow;
    }

    public void setiRendererEvents(IRendererEvents iRendererEvents){
        this.iRendererEvents = iRendererEvents;
    }

    @Override
    public void run() {
        try {
            // A task whose worker was already interrupted by shutdownNow ends at once.
            // Thread.interrupted also clears the worker's flag.
            if(!Thread.interrupted()) {
                boolean renderCompleted = false;
                // Retries the render until saveImage reports success, with no limit, or until the
                // pool is shut down and interrupts this thread; an IOException ends it without the
                // completion callback.
                while (!renderCompleted && !Thread.currentThread().isInterrupted()) {
                    renderCompleted = new PDFUtility().saveImage(pathFileTemp, page, pathPDF, pathLow);
                    if (renderCompleted) {
                        // Called on the pool thread, so the handler must post any UI work itself.
                        if (iRendererEvents != null) iRendererEvents.PDFCompleted(page);
                    } else
                        Log.e("PDFUtility", String.format("saveImage SECOND CHANCE  RENDER PAGE %s COMPLETED", page.getPage()));
                }

            } else throw new InterruptedException("Interrupted");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void interrupt() {
        Log.wtf("RendererThread", "Interrupted");
        super.interrupt();
    }
}
