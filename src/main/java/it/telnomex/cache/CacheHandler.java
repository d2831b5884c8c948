/*
 * Gives each subclass one in-memory instance per process, keyed by the class's simple name. That
 * instance is backed by a Java-serialized file named after the class, in a cache folder under the
 * app's files directory. getCache loads the file on first use or creates an empty instance.
 * Subclass setters change fields and call writeCache, which overwrites the whole file. clearCache
 * drops only the in-memory instance, so the next getCache reads the file again.
 */
package it.telnomex.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

abstract class CacheHandler implements Serializable {

    private final static String TAG = "CacheHandler";
    private final static String FOLDER = "/cache/";
    /**
     * Holds the objects that setters mutate, so every caller of a class shares the same fields.
     * getCache fills it lazily and clearCache empties it one key at a time.
     */
    private static HashMap<String, CacheHandler> instances = new HashMap<>();

    /**
     * Loads the file only on the first call for a class. Later calls return the stored object even
     * if the file has changed since. When no usable file exists, newInstance builds an empty
     * object, which needs an accessible no-argument constructor. If that fails, the exception is
     * printed, nothing is stored and null is returned.
     */
    static <T extends CacheHandler> T getCache(Context context, Class<T> clazz) {
        try {
            if (!instances.containsKey(clazz.getSimpleName())) {
                T cacheHandler = loadCache(context, clazz);
                instances.put(clazz.getSimpleName(), cacheHandler == null ? clazz.newInstance() : cacheHandler);
            }
            return (T) instances.get(clazz.getSimpleName());
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the path <files dir>/cache/<simple class name>, for example <files
     * dir>/cache/AppSettings. It creates the cache folder whenever it is missing.
     */
    private static String getFolderCache(Context context, Class aclass) {

        File folderCache = new File(context.getFilesDir().getAbsoluteFile() + FOLDER);
        if (!folderCache.exists()) {
            folderCache.mkdirs();
        }

        return folderCache.toString() + "/" + aclass.getSimpleName();
    }

    /**
     * Writes this whole object over the class's file with Java serialization, so static and
     * transient fields are not saved. An IOException, including one from a non-serializable field,
     * is only logged, and the in-memory values stay as set.
     */
    void writeCache(Context context) {

        String filePath = getFolderCache(context, this.getClass());
        try {
            FileOutputStream fileOut = new FileOutputStream(filePath);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();
            fileOut.close();
        } catch (IOException e) {
            Log.d(TAG, "Error write cache " + e);
        }
    }

    /**
     * Returns null when the file is absent, unreadable or names a class that cannot be resolved.
     * getCache treats null as "start empty". The "will be created" message is logged for each of
     * these cases, not only for a missing file.
     */
    private static <T extends CacheHandler> T loadCache(Context context, Class<T> aclass) {

        String filePath = getFolderCache(context, aclass);

        T obj = null;
        try (FileInputStream fileIn = new FileInputStream(filePath);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            obj = (T) in.readObject();

            Log.d(TAG, "Read cache " + filePath);

        } catch (IOException | ClassNotFoundException e1) {
            Log.d(TAG, "Cache file will be created at: " + filePath + " " + e1.getMessage());
        }

        return obj;
    }

    /**
     * Forgets only the in-memory instance and leaves the file in place. The next getCache
     * therefore reloads the last written values, not a fresh object.
     */
    static <T extends CacheHandler> void clearCache(Class<T> clazz) {
        if (instances != null) {
            if (instances.containsKey(clazz.getSimpleName())) {
                instances.remove(clazz.getSimpleName());
            }
        }
    }
}
