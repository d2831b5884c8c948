package it.taldalor.utility.network;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Download dei file.
 */
public class NetworkUtility {

    private static final String FOLDER_TEMP = "temp";
    private static final int TIMEOUT = 30000;

    /**
     * Scarica url nel file temporaneo pathTemp e poi lo sposta in pathDest. Restituisce true solo
     * se il server risponde 200, il file arriva intero e lo spostamento riesce; false altrimenti.
     * Gli errori di rete o di scrittura escono come IOException. In caso di insuccesso il file
     * temporaneo viene cancellato.
     */
    public static boolean downloadFile(String pathTemp, String url, String pathDest) throws IOException {
        File temp = new File(pathTemp);
        boolean completed = false;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Timeouts must be set before getResponseCode, because that call opens the connection.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }

            // This is -1 when the server sends no length, e.g. a chunked response. The size check
            // below is then skipped.
            long expected = connection.getContentLength();
            long written = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            } finally {
                out.close();
                in.close();
            }
            if (expected >= 0 && written != expected) {
                return false;
            }

            // renameTo fails across filesystems. A false result leaves completed false, so the
            // temp file is removed below.
            completed = temp.renameTo(new File(pathDest));
            return completed;
        } finally {
            connection.disconnect();
            // Runs on every exit, including non-200 responses, short bodies and exceptions, so no
            // partial temp file is left behind.
            if (!completed) {
                temp.delete();
            }
        }
    }

    /**
     * Cartella dei file temporanei dei download, con separatore finale. Sta nella cache dell'app,
     * sullo stesso filesystem delle cartelle di FileUtility, cosi' i file si spostano con renameTo.
     */
    public static String getPathFolderTemp(Context context) {
        File folder = new File(context.getCacheDir(), FOLDER_TEMP);
        // The result is ignored: an existing folder is fine, and a failure shows up later when the
        // file is opened.
        folder.mkdirs();
        return folder.getAbsolutePath() + File.separator;
    }
}
