/*
 * Stand-in for Google Analytics v4's Logger (see GoogleAnalytics in this folder).
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    /**
     * The library also defines ERROR = 3.
     */
    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
    }
}
