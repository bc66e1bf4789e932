// Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (not served
// here; analytics is a remote service): hands out trackers that log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** The configuration resource (tracking id) is not read: hits are only logged. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
