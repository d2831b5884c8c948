/*
 * Runs page render tasks on a pool of two threads, and makes a new pool whenever there is none or
 * the last one was shut down. interrupt marks the renderer as stopped and calls shutdownNow on
 * every pool, which interrupts running tasks and drops queued ones. Later addPDFRender calls are
 * then ignored.
 */
package it.taldalor.flipper.download;

import android.util.Log;

import it.telnomex.rest.model.timone.Page;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Renderer {

    private boolean interrupted = false;
    private LinkedList<ExecutorService> executorServices = new LinkedList<>();

    public Renderer() {

    }

    public void addPDFRender(String pathFileTemp, Page page, String pathPDF, String pathLow, IRendererEvents iRendererEvents) {
        if (!interrupted) {
            try {
                if(executorServices.size()==0 || executorServices.getLast() == null || executorServices.getLast().isShutdown()) {
                    Log.wtf("Renderer","Aggiunto executor");
                    executorServices.addLast(Executors.newFixedThreadPool(2));
                }
                RendererThread renderTask = new RendererThread(pathFileTemp, page, pathPDF, pathLow);
                renderTask.setiRendererEvents(iRendererEvents);
                executorServices.getLast().execute(renderTask);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public void interrupt() {
        interrupted = true;
        if(executorServices.size() > 0)
            for(ExecutorService executor : executorServices){
                executor.shutdownNow();
            }

    }



}
