package com.gardanor.twistsecret.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends screen views and events to the app's analytics tracker. One instance for the process;
 * hits may be sent from any thread.
 */
public class GoogleAnalyticsManager {

    private static GoogleAnalyticsManager sInstance;

    private final Tracker mTracker;

    private GoogleAnalyticsManager(Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker();
    }

    public static synchronized GoogleAnalyticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalyticsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void sendScreenViewHit(String screenName) {
        Map<String, String> hit = new HashMap<>();
        hit.put("t", "screenview");
        hit.put("cd", screenName);
        mTracker.send(hit);
    }

    /**
     * A null label and a negative value are left out of the hit.
     */
    public void sendEvent(String category, String action, String label, long value) {
        Map<String, String> hit = new HashMap<>();
        hit.put("t", "event");
        hit.put("ec", category);
        hit.put("ea", action);
        if (label != null) {
            hit.put("el", label);
        }
        if (value >= 0) {
            hit.put("ev", String.valueOf(value));
        }
        mTracker.send(hit);
    }
}
