/*
 * Renders a PDF page into Android bitmaps with MuPDF, either as a scaled rectangular patch
 * returned in memory or as a whole-page JPEG written to disk. Both paths derive the document
 * password from the page's secret through getPassword, open a new MuPDFCore on the file,
 * authenticate, and draw page index 1. Both shrink the output when the runtime's maximum heap is
 * under 100,000,000 bytes.
 */
package it.taldalor.utility;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.artifex.mupdf.viewer.MuPDFCore;

import it.telnomex.rest.model.timone.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Classe per la conversione di un PDF in immagine o la creazione di un patch
 */

public class PDFUtility extends APDFUtility {
    public static final String TAG = "PDFUtility";

    /**
     * Draws only the patch window of a page laid out at bm_dims size, with both rectangles
     * multiplied by scale. For example, bm_dims 600x800, a patch at (100,50) of size 200x100 and
     * scale 2 give a 1200x1600 page view and a 400x200 bitmap taken from (200,100). The result is
     * null when any scaled size truncates to zero or an exception is caught; an OutOfMemoryError
     * is not an Exception and leaves the method uncaught.
     */
    @Override
    public android.graphics.Bitmap getPatch(final Page page, final String filename, final Rect bm_dims, final Rect patch, float scale) throws OutOfMemoryError {
        final String password = getPassword(page);

        Bitmap rv = null;

        MuPDFCore core = null;

        // Scale is cut only when it is above 4 and the heap limit is below 100,000,000 bytes, so a
        // scale of 3 is never changed.
        try {

            //we check available memory
            long maxMemory = Runtime.getRuntime().maxMemory();

            //Some cuts the measure in order to save memory
            if (maxMemory < 100000000 && scale > 4){
                //if memory is low
                scale = 4;
            }

            //estraggo PDF
            core = new MuPDFCore(filename);

            core.authenticatePassword(password);
            core.countPages();

            core.getPageSize(1);

            // intValue truncates toward zero, so 150 × 2.5 gives 375 but 3 × 0.3 gives 0, and a
            // zero size makes the check below return null.
            Integer view_height = ((Float) (bm_dims.height() * scale)).intValue();
            Integer view_width = ((Float) (bm_dims.width() * scale)).intValue();

            Integer patch_x = ((Float) (patch.left * scale)).intValue();
            Integer patch_y = ((Float) (patch.top * scale)).intValue();

            Integer patch_w = ((Float) (patch.width() * scale)).intValue();
            Integer patch_h = ((Float) (patch.height() * scale)).intValue();

            if (view_height > 0 && view_width > 0 && patch_w > 0 && patch_h > 0) {
                rv = Bitmap.createBitmap(patch_w, patch_h, Bitmap.Config.ARGB_8888);
                core.drawPage(rv, 1, view_width, view_height, patch_x, patch_y, patch_w, patch_h, null);
            }
            DSLog.e(TAG, String.format("getPatch RENDER PAGE %s COMPLETED", page.getPage()));

            // Reached only on success; after an exception the catch closes the core.
            core.onDestroy();

        } catch (Exception e) {
            e.printStackTrace();
            if (core != null) core.onDestroy();
        }

        return rv;

    }

    /**
     * Renders page index 1 of filePDF to a JPEG at fileImg and then moves it to noMediaFile with
     * renameTo. The result is whether that rename succeeded, and false when filePDF does not
     * exist. After a caught exception the current value of output is returned, which is false
     * unless the rename had already succeeded.
     */
    @Override
    public boolean saveImage(String fileImg, Page page, String filePDF, String noMediaFile) throws IOException {

        File target = new File(filePDF);
        if (target.exists()) {
            String password = getPassword(page);
            MuPDFCore core;
            boolean output = false;

            try {
                core = new MuPDFCore(filePDF);

                core.authenticatePassword(password);
                core.countPages();

                PointF pf = core.getPageSize(1);

                FileOutputStream fout = new FileOutputStream(fileImg);

                // Height is fixed and width follows the page's shape: a 595x842 page gives a ratio
                // of about 1.415, so height 1280 yields width 904 and height 650 yields 459 after
                // truncation.
                double ratio = pf.y / pf.x;

                //we check available memory
                long maxMemory = Runtime.getRuntime().maxMemory();

                //mores the memory limit more the article goes big
                int height;

                if (maxMemory < 100000000) {
                    height = 650;
                } else {
                    height = 1280;
                }


                int width = (int) (height / ratio);

                Bitmap rv = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                core.drawPage(rv, 1, width, height, 0, 0, width, height, null);
                rv.compress(Bitmap.CompressFormat.JPEG, 100, fout);


                File from = new File(fileImg);
                File to = new File(noMediaFile);
                DSLog.e(TAG, "FILE TEMP: " + fileImg + " PAGE:" + page.getPage());
                DSLog.e(TAG, "FILE DEST: " + noMediaFile + " PAGE:" + page.getPage());

                boolean renamed = from.renameTo(to);

                if (renamed) {
                    output = true;
                    Log.e(TAG, String.format("saveImage RENDER PAGE %s COMPLETED", page.getPage()));
                } else {
                    output = false;
                }

                fout.flush();
                fout.close();
                rv.recycle();
                core.onDestroy();

                return output;
            }catch (Exception e){
                e.printStackTrace();
                return output;
            }

        }else{
            return false;
        }

    }

    /**
     * Both render methods derive the password here, hashing the page secret followed by a fixed
     * suffix with Utility.MD5.
     */
    public static String getPassword(Page p){
        return Utility.MD5(p.getSecret() + "PDF_PASSWORD_SALT_PLACEHOLDER");
    }
}
