/*
 * Forwards screen views and events to the GoogleAnalyticsManager singleton for the given context.
 * The two shorter sendEvent overloads fill in a null label and a value of -1, then call the
 * five-argument form.
 */
package com.gardanor.twistsecret.helper;

import android.content.Context;

public class AnalyticsHelper {

    public static void sendScreenViewHit(Context context, String screenName) {
        GoogleAnalyticsManager.getInstance(context).sendScreenViewHit(screenName);
    }

    public static void sendEvent(Context context, String category, String action, String label, long value) {
        GoogleAnalyticsManager.getInstance(context).sendEvent(category, action, label, value);
    }

    public static void sendEvent(Context context, String category, String action) {
        sendEvent(context, category, action, null, -1L);
    }

    public static void sendEvent(Context context, String category, String action, String label) {
        sendEvent(context, category, action, label, -1L);
    }
}
