package com.renrifen.watchface.lightsense.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.renrifen.watchface.lightsense.Utils;
import com.renrifen.watchface.lightsense.WearableAPIHelper;
import com.renrifen.watchface.lightsense.events.AddressChangeEvent;
import com.renrifen.watchface.lightsense.events.LocationChangeEvent;
import com.renrifen.watchface.lightsense.events.UpdateFrequencyEvent;
import com.renrifen.watchface.lightsense.events.UseCustomLocationEvent;
import com.renrifen.watchface.lightsense.preference.PreferenceKeys;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Background service that keeps the stored woeid current, from the device's location or from the
 * custom address, and fetches the weather for it on the chosen period. Each weather JSON that
 * parses is stored under weather_data and sent to the watch on "/WEATHER_DATA".
 * The events arrive on EventBus from the settings screens; all of them are posted on the main
 * thread, so onEvent runs there too.
 */
public class LocationService extends Service {
    private static final String TAG = "LocationService";
    private static final String WEATHER_DATA_PATH = "/WEATHER_DATA";

    /**
     * One client for all the app's requests. It exists before the service starts; UpdateWeather
     * clones it for its own timeouts.
     */
    public static OkHttpClient client = new OkHttpClient();
    /**
     * Set in onCreate. UpdateWeather uses it for a one-shot network fix.
     */
    public static LocationManager mLocationManager;

    private SharedPreferences mSharedPreferences;
    private WearableAPIHelper mWearableAPIHelper;
    private Handler mHandler;
    // The woeid the weather is fetched for; null until one is known.
    private String mWoeid;
    private int mUpdateFrequency;

    private Runnable mUpdateWeatherRunnable = new Runnable() {
        @Override
        public void run() {
            new FetchWeather().execute(mWoeid);
            mHandler.postDelayed(this, mUpdateFrequency);
        }
    };

    /**
     * A fix asked for by this service is handled like any other LocationChangeEvent.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                EventBus.getDefault().post(new LocationChangeEvent(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mHandler = new Handler(Looper.getMainLooper());
        mUpdateFrequency = new UpdateFrequencyEvent(
                mSharedPreferences.getString("update_weather_frequency", "1")).getUpdateFrequency();
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {

            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });
        EventBus.getDefault().register(this);

        if (mSharedPreferences.getBoolean(PreferenceKeys.PREF_USE_CUSTOM_LOCATION, false)) {
            setWoeid(mSharedPreferences.getString(PreferenceKeys.PREF_KEY_CUSTOM_WOEID, ""));
        } else {
            requestLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(mUpdateWeatherRunnable);
        mLocationManager.removeUpdates(mLocationListener);
        mWearableAPIHelper.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEvent(LocationChangeEvent event) {
        Location location = event.getLocation();
        new FetchWoeid().execute(String.format(Locale.US, "(%f,%f)",
                location.getLatitude(), location.getLongitude()));
    }

    /**
     * EditLocation posts this before it saves custom_address and custom_woeid, so the woeid is
     * taken from the event.
     */
    public void onEvent(AddressChangeEvent event) {
        if (mSharedPreferences.getBoolean(PreferenceKeys.PREF_USE_CUSTOM_LOCATION, false)) {
            setWoeid(event.getWoeid());
        }
    }

    /**
     * Posted before the new value is saved, so the event's value is the one that counts.
     */
    public void onEvent(UseCustomLocationEvent event) {
        if (event.getUseCustomLocation()) {
            setWoeid(mSharedPreferences.getString(PreferenceKeys.PREF_KEY_CUSTOM_WOEID, ""));
        } else {
            requestLocation();
        }
    }

    public void onEvent(UpdateFrequencyEvent event) {
        if (event.getUpdateFrequency() != mUpdateFrequency) {
            mUpdateFrequency = event.getUpdateFrequency();
            requestLocation();
            if (mWoeid != null) {
                mHandler.removeCallbacks(mUpdateWeatherRunnable);
                mHandler.postDelayed(mUpdateWeatherRunnable, mUpdateFrequency);
            }
        }
    }

    /**
     * Listens for network fixes, at most one per update period, until onDestroy; a new request
     * replaces the previous one.
     */
    private void requestLocation() {
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mUpdateFrequency, 0,
                mLocationListener);
    }

    /**
     * Stores the woeid; a new one is fetched at once and then every mUpdateFrequency ms. An empty
     * woeid (no custom address saved yet) changes nothing.
     */
    private void setWoeid(String woeid) {
        if (TextUtils.isEmpty(woeid)) {
            return;
        }
        mSharedPreferences.edit().putString(PreferenceKeys.PREF_KEY_WOEID, woeid).commit();
        if (!woeid.equals(mWoeid)) {
            mWoeid = woeid;
            mHandler.removeCallbacks(mUpdateWeatherRunnable);
            mHandler.post(mUpdateWeatherRunnable);
        }
    }

    /**
     * Looks up the place at "(lat,lon)". The first result's address is stored as the current
     * address, and its woeid is used unless custom location was turned on meanwhile.
     */
    private class FetchWoeid extends AsyncTask<String, Void, List<Utils.LocationItem>> {
        @Override
        protected List<Utils.LocationItem> doInBackground(String... params) {
            return Utils.fetchWOEIDS(params[0]);
        }

        @Override
        protected void onPostExecute(List<Utils.LocationItem> items) {
            if (items.isEmpty()) {
                Log.d(TAG, "no place found for the location");
                return;
            }
            Utils.LocationItem item = items.get(0);
            mSharedPreferences.edit()
                    .putString(PreferenceKeys.PREF_KEY_CURRENT_ADDRESS, item.address).commit();
            if (!mSharedPreferences.getBoolean(PreferenceKeys.PREF_USE_CUSTOM_LOCATION, false)) {
                setWoeid(item.woeid);
            }
        }
    }

    /**
     * Fetches the weather JSON for a woeid; the result is null when the request fails.
     */
    private class FetchWeather extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20%3D%20"
                    + params[0]
                    + "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    return response.body().string();
                }
                response.body().close();
            } catch (IOException e) {
                Log.d(TAG, "weather fetch failed: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            if (json != null && Utils.parseTemperature(LocationService.this, json, true) != null) {
                mSharedPreferences.edit()
                        .putString(PreferenceKeys.PREF_KEY_WEATHER_DATA, json).commit();
                mWearableAPIHelper.putMessage(WEATHER_DATA_PATH, json.getBytes(), null);
            } else {
                Log.d(TAG, "no weather for woeid " + mWoeid);
            }
        }
    }
}
