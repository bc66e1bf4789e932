package com.renrifen.watchface.lightsense.ga;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renrifen.watchface.lightsense.R;

/**
 * Holds one Analytics tracker for the whole process. Every hit goes through it, so a screen name
 * set by sendScreenName stays on the tracker for later hits.
 */
public final class GAHelper {
    private Tracker mTracker;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private volatile static GAHelper mSingleInstance;

    private GAHelper(@NonNull Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    /**
     * Only the context from the first call builds the tracker; contexts passed on later calls are
     * ignored.
     */
    public static GAHelper getInstance(@NonNull Context context) {
        if(mSingleInstance == null) {
            synchronized (GAHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building a tracker.
                if(mSingleInstance == null) {
                    mSingleInstance = new GAHelper(context);
                }
            }
        }

        return mSingleInstance;
    }

    /**
     * send screen name to Google Analytics
     * @param screenName - screen name
     */
    public void sendScreenName(@NonNull String screenName) {
        // The name stays set on the tracker, so the app-view hit sent next is reported under it.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * send app events to Google Analytics
     * @param eventCategory - event category
     * @param eventAction - event action
     * @param eventLabel - event label
     */
    public void sendEvent(
            @NonNull String eventCategory,
            @NonNull String eventAction,
            @Nullable String eventLabel) {

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(eventCategory).setAction(eventAction);
        // The label is optional and left unset when null.
        if(eventLabel != null) {
            eventBuilder.setLabel(eventLabel);
        }
        mTracker.send(eventBuilder.build());
    }

    /**
     * send app events to Google Analytics
     * @param category - event category
     * @param action - event action
     */
    public void sendEvent(
            @NonNull String category,
            @NonNull String action) {
        sendEvent(category, action, null);
    }
}
