/*
 * Base watch face service that connects a Director-drawn canvas face to phone data sent over the
 * Wearable message API. On create it restores cached weather and phone battery JSON from shared
 * preferences and sends "/START" to the phone. Incoming "/WEATHER_DATA" and "/BATTERY_DATA"
 * messages replace the cache, are saved and are passed to subclass hooks. The inner Engine sizes
 * the shared Director when the surface is created, calls onLoad, replays the cached data, then
 * draws each frame through the Director and keeps a handler timer redrawing while the face is
 * visible and not ambient.
 */
package com.renrifen.watchface.lightsense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.renrifen.watchface.component.BatteryStatus;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.types.CCRect;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWatchFace extends CanvasWatchFaceService implements MessageApi.MessageListener {

    private static final String TAG = "BaseWatchFace";

    private WearableAPIHelper mApiHelper;
    private GoogleApiClient mApiClient;
    private Engine mEngine;

    private WeatherData mTemperature;
    private BatteryStatus mPhoneBattery;

    private boolean mIsRound;

    @Override
    public void onCreate() {
        super.onCreate();
        // The message listener is added only once the API client connects, so mApiClient stays
        // null until then; onDestroy relies on that null check.
        mApiHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                mApiClient = apiClient;
                Wearable.MessageApi.addListener(mApiClient, BaseWatchFace.this);
            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        // Cached values survive restarts; an empty or malformed battery string makes
        // parseBatteryData return null, leaving mPhoneBattery unset.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String temperatureJson = preferences.getString("weather_data", "");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 18) {
            //tối
        }

        mTemperature = Utils.parseTemperature(this, temperatureJson, true);

        String phoneBatteryData = preferences.getString("phone_battery_data", "");
        mPhoneBattery = parseBatteryData(phoneBatteryData);

        // Sent after the caches are loaded; the payload is empty and no result callback is given.
        mApiHelper.putMessage("/START", new byte[0], null);
    }

    @Override
    public void onDestroy() {
        if (mApiClient != null) {
            Wearable.MessageApi.removeListener(mApiClient, this);
        }
        mApiHelper.onDestroy();
        super.onDestroy();
    }

    /**
     * Hook left empty here for subclasses; it runs for each parsed "/BATTERY_DATA" message and
     * once after onLoad when cached battery data exists.
     */
    public void onPhoneBatteryChanged(BatteryStatus batteryStatus) {

    }

    public CanvasWatchFaceService.Engine getEngine() {
        return mEngine;
    }

    /**
     * Ignored before onCreateEngine; the value must be above zero because the timer takes the
     * current time modulo it, and it applies from the next scheduled tick.
     */
    public void setUpdateInterval(int updateInterval) {
        if(mEngine!=null) {
            mEngine.INTERACTIVE_UPDATE_RATE_MS = updateInterval;
        }
    }

    public boolean isRound() {
        return mIsRound;
    }

    @Override
    public Engine onCreateEngine() {
        mEngine = new Engine();
        mEngine.setTouchEventsEnabled(true);
        return mEngine;
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        // Other paths are ignored. Weather replaces the cache, is saved and reaches onWeatherData
        // only when parsing gives a non-null result, so bad data keeps the previous values.
        if (path.equals("/WEATHER_DATA")) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= 18) {
                //tối
            }

            // Bytes are decoded with the platform default charset.
            String temperatureJson = new String(messageEvent.getData());
            WeatherData temperature = Utils.parseTemperature(this, temperatureJson, true);
            if(temperature != null) {
                mTemperature = temperature;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("weather_data", temperatureJson);
                editor.commit();
                onWeatherData(mTemperature);
            }
        } else if(path.equals("/BATTERY_DATA")) {
            String phoneBatteryData = new String(messageEvent.getData());
            BatteryStatus batteryStatus = parseBatteryData(phoneBatteryData);
            // Only a fully parsed status is forwarded, cached and saved as raw JSON for onCreate
            // to restore.
            if(batteryStatus != null) {
                onPhoneBatteryChanged(batteryStatus);
                mPhoneBattery = batteryStatus;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("phone_battery_data", phoneBatteryData);
                editor.commit();
            }
        }
    }

    /**
     * Any missing or non-integer key, or a string that is not JSON (including the empty default),
     * throws JSONException and yields null, so callers never get a partly filled status.
     */
    private BatteryStatus parseBatteryData(String batteryData) {
        BatteryStatus batteryStatus = null;
        try {
            JSONObject jsonObject = new JSONObject(batteryData);
            batteryStatus = new BatteryStatus();
            batteryStatus.volume = jsonObject.getInt("volume");
            batteryStatus.voltage = jsonObject.getInt("voltage");
            batteryStatus.temperature = jsonObject.getInt("temperature");
            batteryStatus.status = jsonObject.getInt("status");
            batteryStatus.plugged = jsonObject.getInt("plugged");
            batteryStatus.status = jsonObject.getInt("status");
        } catch (JSONException e) {
            batteryStatus = null;
        }
        return batteryStatus;
    }

    public abstract void onAmbientModeChanged(boolean inAmbientMode);

    public abstract void onVisibilityChanged(boolean isVisible);

    public abstract void onWatchShapeDetected(boolean isRound);

    /**
     * Called from onSurfaceCreated after the Director has its window size and context, and before
     * the cached weather and battery data are replayed.
     */
    public abstract void onLoad();

    /**
     * Called from Engine.onDestroy after the timer and time-zone receiver are stopped.
     */
    public abstract void onUnLoad();

    public abstract void onWeatherData(WeatherData weatherData);

    /**
     * Redraw engine: the Director renders every frame, and a handler loop invalidates the surface
     * on a fixed interval while the face is visible and interactive.
     */
    private class Engine extends CanvasWatchFaceService.Engine {
        private static final int MSG_UPDATE_TIME = 1000;

        /**
         * Default of 20 ms between interactive redraws, about 50 per second; setUpdateInterval
         * overwrites it.
         */
        private int INTERACTIVE_UPDATE_RATE_MS = 20;

        private Director mDirector;

        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        // Invalidation comes before the check, so one last frame is still
                        // requested when the timer has just stopped being wanted.
                        invalidate();
                        if (shouldTimerBeRunning()) {
                            long timeMs = System.currentTimeMillis();
                            // Delay to the next multiple of the interval: with 20 ms and a time
                            // ending in 1234 ms, 1234 % 20 = 14 gives 6 ms, so it fires at
                            // ...1240.
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };


        private boolean mRegisteredTimeZoneReceiver = false;

        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Passes the new zone ID from the broadcast extra to the Director.
                mDirector.updateTimeZone(intent.getStringExtra("time-zone"));
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setWatchFaceStyle(new WatchFaceStyle.Builder(BaseWatchFace.this)
                    .setCardPeekMode(1)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());
        }

        @Override
        public void onDestroy() {
            // Pending ticks are dropped first so the handler cannot invalidate a destroyed engine.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            unregisterReceiver();
            onUnLoad();
            super.onDestroy();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "onSurfaceCreated");
            super.onSurfaceCreated(holder);
            mDirector = Director.sharedDirector();

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Only height is raised: a 320×290 display becomes 320×320, while a taller display
            // keeps its size.
            if (width > height) {
                height = width;
            }
            mDirector.setWinSize(CCRect.make(0, 0, width,height));
            // Context and size are set before onLoad, so subclass setup can use them.
            mDirector.mContext = BaseWatchFace.this;
            BaseWatchFace.this.onLoad();

            // Cached data is replayed after onLoad so the nodes built there show it at once.
            if (mTemperature != null) {
                BaseWatchFace.this.onWeatherData(mTemperature);
            }
            if (mPhoneBattery != null) {
                BaseWatchFace.this.onPhoneBatteryChanged(mPhoneBattery);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Replaces the squared size from onSurfaceCreated with the actual surface dimensions.
            mDirector.setWinSize(CCRect.make(0, 0, width,height));
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Until insets arrive, isRound reports false.
            mIsRound = insets.isRound();
            BaseWatchFace.this.onWatchShapeDetected(mIsRound);
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            Log.d(TAG, "onAmbientModeChanged");
            super.onAmbientModeChanged(inAmbientMode);
            BaseWatchFace.this.onAmbientModeChanged(inAmbientMode);
            // Entering ambient stops the handler loop; leaving it starts the loop again.
            updateTimer();
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);
            mDirector.onDraw(canvas);
            // Each frame resets the timer: pending ticks are cleared and, while it should run, a
            // new one is posted at once.
            updateTimer();
        }

        @Override
        public void onTimeTick() {
            Log.d(TAG, "onTimeTick");
            super.onTimeTick();
            // In ambient mode the handler loop is off, so this system tick is what redraws the
            // face.
            invalidate();
        }

        private void registerReceiver() {
            // The flag makes repeated visible events register only once.
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            BaseWatchFace.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        private void unregisterReceiver() {
            // Skipping when not registered keeps Context.unregisterReceiver from throwing for an
            // unknown receiver.
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            BaseWatchFace.this.unregisterReceiver(mTimeZoneReceiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.d(TAG, "onVisibilityChanged");
            super.onVisibilityChanged(visible);
            if (visible) {
                registerReceiver();
            } else {
                unregisterReceiver();
            }
            BaseWatchFace.this.onVisibilityChanged(visible);
            updateTimer();
        }

        private void updateTimer() {
            // Clearing first leaves at most one pending tick.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // Hidden or ambient faces get no handler redraws.
            return isVisible() && !isInAmbientMode();
        }
    }
}
