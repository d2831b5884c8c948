package it.taldalor.utility;

import android.util.Log;

/**
 * Log dell'app, attivo solo dopo setEnableLog(true).
 */
public class DSLog {

    /**
     * Volatile so that a change made on one thread is seen by logging calls on the others.
     */
    private static volatile boolean enableLog = false;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        if (enableLog) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enableLog) Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (enableLog) Log.v(tag, String.valueOf(msg));
    }
}
