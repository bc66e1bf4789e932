// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker (not served here;
// analytics is a remote service): each hit is logged with android.util.Log, tag "Tracker".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Tracker {
    private static final String TAG = "Tracker";

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(params);
        if (mScreenName != null) {
            hit.put("screen", mScreenName);
        }
        Log.i(TAG, "hit " + hit);
    }
}
