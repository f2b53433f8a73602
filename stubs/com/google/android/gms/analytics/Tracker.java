// Stand-in for Google Play services analytics' Tracker: keeps the hits it is given in memory
// (nothing is sent anywhere).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    final GoogleAnalytics analytics;
    final String trackingId;
    final List<Map<String, String>> hits = new ArrayList<>();
    String screenName;
    boolean exceptionReporting;
    boolean advertisingIdCollection;
    boolean autoActivityTracking;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only adds the hit to the in-memory list; the real Tracker queues it for dispatch to Google
     * Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null && !hit.containsKey("&cd")) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
