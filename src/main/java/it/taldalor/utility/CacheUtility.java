package it.taldalor.utility;

import android.content.Context;

import java.io.File;

public class CacheUtility {

    /**
     * Svuota la cartella di cache dell'app (compresi i file temporanei dei download).
     */
    public static void deleteCacheFolder(Context context) {
        // listFiles returns null when the cache folder is missing or unreadable, and then nothing
        // is deleted. The cache folder itself is always kept.
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtility.deleteFileOrFolder(child);
            }
        }
    }
}
