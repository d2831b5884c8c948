/*
 * Stand-in for Google Analytics v4's Tracker (see GoogleAnalytics in this folder).
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;

    Tracker(GoogleAnalytics analytics) {
        this.analytics = analytics;
    }

    public void send(Map<String, String> params) {
        analytics.log(String.valueOf(params));
    }
}
