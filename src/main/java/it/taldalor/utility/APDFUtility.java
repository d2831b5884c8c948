package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.Rect;

import it.telnomex.rest.model.timone.Page;

import java.io.IOException;

/**
 * Rendering delle pagine PDF, indipendente dalla libreria usata.
 */
public abstract class APDFUtility {

    /**
     * Disegna la porzione patch della pagina, scalata di scale, dentro una pagina di bm_dims.
     */
    public abstract Bitmap getPatch(Page page, String filename, Rect bm_dims, Rect patch, float scale) throws OutOfMemoryError;

    /**
     * Salva la prima pagina del PDF come immagine in noMediaFile, passando da fileImg.
     */
    public abstract boolean saveImage(String fileImg, Page page, String filePDF, String noMediaFile) throws IOException;
}
