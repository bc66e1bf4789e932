/*
 * Runs the watch face. On load it builds a 400-by-400 scene holding one WatchLayer, then feeds the
 * layer the saved temperature unit, ring color, date format and hour format, and keeps it in step
 * through a shared-preference listener. Ambient mode hides most of the layer and recolors the
 * center point, weather updates go to the weather widget, and visibility or ambient changes log a
 * screen view when the day of month differs from the last one logged. An uncaught-exception
 * handler saves the stack trace to preferences so the next onLoad can report and clear it.
 */
package com.renrifen.watchface.lightsense;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCRect;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

public class WatchFace extends BaseWatchFace implements SharedPreferences.OnSharedPreferenceChangeListener {
    private WatchLayer watchLayer;

    /**
     * -1 matches no day of the month, so the first call always sends a screen view.
     */
    private int mLastDay = -1;

    private void sendDailyGA() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (day != mLastDay) {
            mLastDay = day;
            GlobalWearApiHelper.getInstance(WatchFace.this).sendScreenView("WatchFace");
        }
    }

    @Override
    public void onLoad() {
        // The handler's constructor captures whatever default handler was set before this line, so
        // each crash is passed on to it after being saved.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);

        String data = sp.getString("CRASH_DATA", "");
        // Clearing the key after sending means each saved crash is reported once.
        if (!TextUtils.isEmpty(data)) {
            GlobalWearApiHelper.getInstance(WatchFace.this).sendEvent("Wear", "Crash", data);
            sp.edit().putString("CRASH_DATA", "").commit();
        }

        // All layer positions use this 400x400 space, whose center is 200,200.
        Director.sharedDirector().setGameSize(CCRect.make(0, 0, 400, 400));

        Scene scene = Scene.node();

        watchLayer = WatchLayer.node();
        scene.addChild(watchLayer);

        Director.sharedDirector().runWithScene(scene);

        // Replays each setting through the listener by hand; watchLayer must already exist here,
        // and without these calls the layer keeps its zero formats (24-hour time, no date) until a
        // setting changes.
        onSharedPreferenceChanged(sp, "temperatureType");
        onSharedPreferenceChanged(sp, "color");
        onSharedPreferenceChanged(sp, "date_format");
        onSharedPreferenceChanged(sp, "hour_format");
    }

    @Override
    public void onUnLoad() {
        Director.sharedDirector().end();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        sendDailyGA();
    }

    @Override
    public void onAmbientModeChanged(boolean inAmbientMode) {
        sendDailyGA();

        // Ambient keeps only the background, the hour and minute pointers and the center point;
        // the center switches to another image tinted with the ring's color and opacity.
        if (inAmbientMode) {
            watchLayer.center.setTexture(TextureManager.sharedTextureManager().addImage("center_point_1.png"));
            watchLayer.center.setColor(watchLayer.circle.getColor());
            watchLayer.center.setOpacity(watchLayer.circle.getOpacity());

            watchLayer.scale.setVisible(false);
            watchLayer.circle.setVisible(false);
            watchLayer.weather.setVisible(false);
            watchLayer.am.setVisible(false);
            watchLayer.time.setVisible(false);
            watchLayer.week.setVisible(false);
            watchLayer.second.setVisible(false);
        } else {
            watchLayer.center.setTexture(TextureManager.sharedTextureManager().addImage("center_point.png"));
            // Back in interactive mode the center returns to untinted white at full opacity.
            watchLayer.center.setColor(new CCColor3B(255, 255, 255));
            watchLayer.center.setOpacity(255);

            watchLayer.scale.setVisible(true);
            watchLayer.circle.setVisible(true);
            watchLayer.weather.setVisible(true);
            watchLayer.am.setVisible(true);
            watchLayer.time.setVisible(true);
            watchLayer.week.setVisible(true);
            watchLayer.second.setVisible(true);
        }
    }

    @Override
    public void onWatchShapeDetected(boolean isRound) {

    }

    @Override
    public void onWeatherData(WeatherData data) {
        watchLayer.weather.updateWeatherData(data);
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals("temperatureType")) {
            // Defaults to 1, matching SettingActivity.
            int type = sp.getInt(key, 1);
            watchLayer.weather.setTemperatureType(type);
        }
        else if (key.equals("color")) {
            final int color = sp.getInt("color", Color.parseColor("#ffffff"));
            // Split the stored ARGB value into its channels
            int r = (color & 0xff0000) >> 16;
            // For example, 0xFF336699 gives r 51, g 102 and b 153.
            int g = (color & 0xff00) >> 8;
            int b = (color & 0xff);
            int alpha = (color & 0xff000000) >> 24;
            watchLayer.circle.setColor(new CCColor3B(r, g, b));
            watchLayer.circle.setOpacity(alpha);
        } else if (key.equals("date_format")) {
            int type = sp.getInt(key, 1);
            watchLayer.setDateFormat(type);
        } else if (key.equals("hour_format")) {
            int type = sp.getInt(key, 1);
            watchLayer.setTimeFormat(type);
        }
    }

    public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler mDefaultHandler;

        public CustomExceptionHandler() {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            String stacktrace = result.toString();
            printWriter.close();

            // commit writes synchronously, so the trace is stored before the default handler runs.
            PreferenceManager.getDefaultSharedPreferences(WatchFace.this)
                    .edit()
                    .putString("CRASH_DATA", stacktrace)
                    .commit();

            mDefaultHandler.uncaughtException(t,e);
        }
    }
}
