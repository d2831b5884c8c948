package com.artifex.mupdf.viewer;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MuPDF viewer core (com.artifex.mupdf.viewer.MuPDFCore), a native renderer
 * that is not served. It opens the PDF with Apache PDFBox and draws a page by rendering it into a
 * java.awt BufferedImage, whose pixels are copied into the Android Bitmap. Pages are numbered
 * from 1, as PDFUtility numbers them: it asks for page 1 of each one-page PDF.
 */
public class MuPDFCore {

    /** Render cookie of the native core; PDFUtility passes null and drawing here cannot be cancelled. */
    public static class Cookie {
    }

    private final File file;
    private PDDocument document;
    private PDFRenderer renderer;

    /** Throws when the file is not a readable PDF; one locked by a user password waits for authenticatePassword. */
    public MuPDFCore(String filename) throws IOException {
        file = new File(filename);
        try {
            open(PDDocument.load(file));
        } catch (InvalidPasswordException e) {
            document = null;
        }
    }

    public boolean authenticatePassword(String password) {
        if (document != null) {
            return true;
        }
        try {
            open(PDDocument.load(file, password));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int countPages() {
        return document().getNumberOfPages();
    }

    /** Size in points of the page as shown (crop box, turned by the page rotation). */
    public PointF getPageSize(int page) {
        PDPage p = document().getPage(page - 1);
        PDRectangle box = p.getCropBox();
        if (p.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Lays the page out at pageW x pageH pixels and draws the patch starting at patchX,patchY
     * into the top left of bm, on white.
     */
    public void drawPage(Bitmap bm, int page, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, Cookie cookie) throws IOException {
        PointF size = getPageSize(page);
        int w = Math.min(patchW, bm.getWidth());
        int h = Math.min(patchH, bm.getHeight());
        if (w <= 0 || h <= 0) {
            return;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setBackground(Color.WHITE);
            g.clearRect(0, 0, w, h);
            g.translate(-patchX, -patchY);
            renderer.renderPageToGraphics(page - 1, g, pageW / size.x, pageH / size.y);
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bm.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public void onDestroy() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        document = null;
        renderer = null;
    }

    private void open(PDDocument doc) {
        document = doc;
        renderer = new PDFRenderer(doc);
    }

    private PDDocument document() {
        if (document == null) {
            throw new IllegalStateException("PDF not open (closed, or its password not given)");
        }
        return document;
    }
}
