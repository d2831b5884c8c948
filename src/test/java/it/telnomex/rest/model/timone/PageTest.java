package it.telnomex.rest.model.timone;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;

public class PageTest {

    /**
     * "%032x" keeps leading zeros so every hash is 32 hex digits, and signum 1 reads the digest as
     * a positive number.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void pageFilesAreNamedByTheHashOfTheirNames() throws Exception {
        Page p = new Page();
        p.setPage(3);
        p.setPdf("SQ/20240105/NAZ/p3.pdf");
        p.setOldPdf("3.pdf");
        // This folder ends in a slash, so the string hashed for the rendered image below contains
        // "NAZ/2//".
        String folder = "/data/SQ/20240105/NAZ/2/";
        // PDF and thumbnail by page number, whatever the server names them
        assertEquals(folder + md5("3.pdf") + ".pdf", p.getPathPDF(folder));
        assertEquals(folder + md5("3.jpg") + ".jpg", p.getPathThumbnail(folder, 3));
        // the rendered image by folder and PDF name; the old XML timone's pages by their old PDF
        assertEquals(folder + "IMG/" + md5(folder + "/" + md5("SQ/20240105/NAZ/p3.pdf") + ".pdf") + ".jpg", p.getPathLow(folder));
        p.setXmlOldVersion(true);
        assertEquals(folder + "IMG/" + md5(folder + "/" + md5("3.pdf") + ".pdf") + ".jpg", p.getPathLow(folder));
    }
}
