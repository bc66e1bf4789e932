package com.renrifen.watchface.lightsense;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renrifen.watchface.lightsense.preference.PreferenceKeys;

/**
 * Counts the launches of the app in the default SharedPreferences.
 */
public class WatchfaceApplication extends Application {
    private int mLaunchCount;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mLaunchCount = sp.getInt(PreferenceKeys.LAUNCH_COUNT, 0) + 1;
        sp.edit().putInt(PreferenceKeys.LAUNCH_COUNT, mLaunchCount).commit();
    }

    /**
     * True only during the first launch.
     */
    public boolean isNewUser() {
        return mLaunchCount == 1;
    }
}
