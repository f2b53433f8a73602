// Stand-in for Google Play services analytics (play-services-analytics is not served): one
// in-process instance per application; no network, trackers keep their hits in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    final List<Tracker> trackers = new ArrayList<>();
    final List<String> runningActivities = new ArrayList<>();
    int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        // Only stored here; no hits are ever sent. The library sends queued hits to Google
        // Analytics at this interval in seconds.
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        String name = activity.getClass().getName();
        runningActivities.add(name);
        for (Tracker tracker : trackers) {
            if (tracker.autoActivityTracking) {
                tracker.setScreenName(name);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public void reportActivityStop(Activity activity) {
        runningActivities.remove(activity.getClass().getName());
    }
}
