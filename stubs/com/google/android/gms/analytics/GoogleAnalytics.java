/*
 * Stand-in for Google Analytics v4 (play-services-analytics): the registry serves no version of it
 * that runs beside the Mobile Ads SDK the app needs. Hits are logged on this machine, never sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private int logLevel = Logger.LogLevel.WARNING;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Unlike the library, configResId is ignored; it builds trackers from that XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public Logger getLogger() {
        return new Logger() {
            @Override
            public void setLogLevel(int level) {
                logLevel = level;
            }
        };
    }

    void log(String hit) {
        if (logLevel <= Logger.LogLevel.INFO) {
            Log.i("GAv4", hit);
        }
    }
}
