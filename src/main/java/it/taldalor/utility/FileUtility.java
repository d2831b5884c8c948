package it.taldalor.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cartelle dell'app e operazioni sui file. Tutto sta nella memoria interna dell'app
 * (context.getFilesDir()), che non richiede permessi.
 */
public class FileUtility {

    private static final String FOLDER_APPLICATION = "edicola";
    private static final String FOLDER_COVER = "cover";
    private static final String DB_CONFIGURAZIONE = "configurazione.db";

    /**
     * Cartella con i dati dei numeri scaricati, senza separatore finale.
     */
    public static String getApplicationFolder(Context context) {
        // Only builds the path. The folder is not created here, so callers must create it before
        // writing into it.
        return new File(context.getFilesDir(), FOLDER_APPLICATION).getAbsolutePath();
    }

    /**
     * Cartella delle copertine, con separatore finale.
     */
    public static String getFolderCover(Context context) {
        // The trailing separator lets callers append a file name directly.
        return new File(context.getFilesDir(), FOLDER_COVER).getAbsolutePath() + File.separator;
    }

    /**
     * Percorso del database di configurazione della vecchia versione dell'app.
     */
    public static String getPathDBConfigurazione(Context context) {
        // getDatabasePath only builds the path. The database file may not exist.
        return context.getDatabasePath(DB_CONFIGURAZIONE).getAbsolutePath();
    }

    public static void writeStringAsFile(String content, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            // Any existing content is replaced. The UTF-8 encoding matches readFromFile.
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public static String readFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // The bytes are decoded only after everything is read, so a multibyte character split
            // across two reads stays intact.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Cancella un file o una cartella con tutto il contenuto; true se alla fine non esiste piu'.
     */
    public static boolean deleteFileOrFolder(File file) {
        // listFiles is null for plain files and for unreadable folders, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrFolder(child);
            }
        }
        // A file that was already missing counts as deleted. A child that fails to delete shows up
        // only if its parent folder then cannot be deleted.
        return file.delete() || !file.exists();
    }
}
