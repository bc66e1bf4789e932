/*
 * A settings row with an update button that fetches weather for the stored location id, caches the
 * response and forwards it to the watch. A click reads the id from the default shared preferences.
 * With an id, it starts FetchWeather on a background thread and shows a progress bar. Without one,
 * it shows a toast and requests one network location fix, and the listener turns that fix into an
 * event. Every change to what the row shows goes through flag followed by notifyChanged, which
 * makes onBindView redraw the row.
 */
package com.renrifen.watchface.lightsense.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.renrifen.watchface.lightsense.R;
import com.renrifen.watchface.lightsense.WearableAPIHelper;
import com.renrifen.watchface.lightsense.events.AddressChangeEvent;
import com.renrifen.watchface.lightsense.events.LocationChangeEvent;
import com.renrifen.watchface.lightsense.server.LocationService;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWeather extends Preference {
    private Button bt_update;
    private ProgressBar pb;
    private Button bt_done;
    private final static int SUCCESS = 0;
    private final static int FAIL = 1;
    /**
     * View state that onBindView reads: 1 shows only the update button, 2 only the progress bar,
     * and 3 only the done button. It starts at FAIL, which is 1.
     */
    private int flag = FAIL;

    private Callback mCallback;
    private WearableAPIHelper mWearableAPIHelper;
    private GoogleApiClient mApiClient;

    public UpdateWeather(Context context) {
        super(context);
        init();
    }

    public UpdateWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UpdateWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The listener stores the connected client in mApiClient, and FetchWeather later uses this
        // helper to send the weather body.
        mWearableAPIHelper = new WearableAPIHelper(getContext(), new WearableAPIHelper.WearableAPIHelperListener() {

            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                mApiClient = apiClient;
            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });
    }

    public interface Callback {

        void onUpdateWeatherClicked(View view);
    }

    /**
     * Read from preferences on each click; an empty string means no location id has been resolved
     * yet.
     */
    private String mWOEID;

    private SharedPreferences sp;
    /**
     * Set by the fetch on the worker thread and read in onPostExecute on the UI thread; each click
     * resets it to false first.
     */
    private boolean isSuccessful;
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("", provider + " enabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("", provider + " disabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored. With use_custom_location off, the fix is posted as a
            // LocationChangeEvent. Otherwise the fix is dropped and the saved custom address and
            // id are posted instead, each defaulting to an empty string.
            if (location != null) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                Boolean useCustomLocation = sp.getBoolean(PreferenceKeys.PREF_USE_CUSTOM_LOCATION,
                        false);
                if (!useCustomLocation) {
                    EventBus.getDefault().post(new LocationChangeEvent(location));
                } else {
                    EventBus.getDefault().post(new AddressChangeEvent(sp.getString(
                            PreferenceKeys.PREF_KEY_CUSTOM_ADDRESS, ""), sp.getString(
                            PreferenceKeys.PREF_KEY_CUSTOM_WOEID, "")));
                }
            }
        }
    };

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Runs on every bind, including the one after notifyChanged, so the visible controls follow
     * the current flag. A flag outside 1 to 3 leaves visibility as inflated.
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        sp = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        bt_update = (Button) view.findViewById(R.id.bt_update);
        pb = (ProgressBar) view.findViewById(R.id.pb);
        bt_done = (Button) view.findViewById(R.id.bt_done);
        switch (flag) {
            case 1:
                pb.setVisibility(View.GONE);
                bt_done.setVisibility(View.GONE);
                bt_update.setVisibility(View.VISIBLE);
                break;
            case 2:
                pb.setVisibility(View.VISIBLE);
                bt_done.setVisibility(View.GONE);
                bt_update.setVisibility(View.GONE);
                break;
            case 3:
                pb.setVisibility(View.GONE);
                bt_done.setVisibility(View.VISIBLE);
                bt_update.setVisibility(View.GONE);
                break;
        }

        bt_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isSuccessful = false;
                sp = PreferenceManager.getDefaultSharedPreferences(getContext());
                mWOEID = sp.getString(PreferenceKeys.PREF_KEY_WOEID, "");
                if (!mWOEID.equals("")) {
                    // Flag 2 is set before notifyChanged so that the redraw shows the progress bar
                    // while the request runs.
                    flag = 2;
                    new FetchWeather().execute(mWOEID);
                    notifyChanged();
                } else {
                    flag = 1;
                    Toast.makeText(getContext(), "Address has not been obtained, please try it later", Toast.LENGTH_SHORT).show();
                    notifyChanged();

                    // With no id yet, this asks for a single network-provider fix, delivered on
                    // the calling thread's looper because the looper argument is null. The fix
                    // leads to an event, not to a fetch.
                    LocationService.mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mLocationListener, null);

                }
            }
        });

    }

    /**
     * today holds the raw response body; it stays null when the request fails. A body that is
     * not JSON is kept here but counts as a failure.
     */
    private class WeatherData {
        public String today;
    }

    public class FetchWeather extends AsyncTask<String, Long, WeatherData> {
        @Override
        protected WeatherData doInBackground(String... params) {
            // The location id arrives as the only parameter.
            return fetchYahooWeather(params[0]);
        }

        @Override
        protected void onPostExecute(WeatherData weatherData) {
            super.onPostExecute(weatherData);
            // Success needs both the fetch flag and a non-null body. In either case the row
            // returns to flag 1 with the update button shown; only the toast differs.
            if (isSuccessful && weatherData.today != null) {
                flag = 1;
                notifyChanged();
                Toast.makeText(getContext(), "Update succeed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Sorry, update failed. Please check your network", Toast.LENGTH_SHORT).show();
                flag = 1;
                notifyChanged();
            }
            // Storing is gated on the body alone. A body that fails the JSONObject parse throws
            // before the write, so nothing is stored or sent.
            if (weatherData.today != null) {
                try {
                    // make sure the response is valid JSON before storing it
                    new JSONObject(weatherData.today);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                            getContext()).edit();
                    editor.putString(PreferenceKeys.PREF_KEY_WEATHER_DATA, weatherData.today);
                    editor.commit();
                    Log.d("msg", "instant weather info");

                    // Sends the raw body bytes on the /WEATHER_DATA path through the wearable
                    // helper, passing null as the last argument.
                    mWearableAPIHelper.putMessage("/WEATHER_DATA",
                            weatherData.today.getBytes(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("msg", "instant weather false");
            }
        }

        /**
         * Always returns a WeatherData. Failures are reported only through isSuccessful and
         * through today, which is null or holds a body that does not parse.
         */
        private WeatherData fetchYahooWeather(String woeid) {
            WeatherData data = new WeatherData();
            try {
                // The id is concatenated unescaped between a fixed query prefix and the
                // JSON-format suffix. For example, id 12345 makes the where clause end in
                // %3D%2012345.
                String urlString = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20%3D%20"
                        + woeid
                        + "&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
                Request request = new Request.Builder().url(urlString).build();
                // Cloning gives this request its own timeouts (5 s connect, 30 s read and write)
                // without changing the shared client held by LocationService.
                OkHttpClient client = LocationService.client.clone(); // clone to make a new client
                client.setConnectTimeout(5, TimeUnit.SECONDS);
                client.setReadTimeout(30, TimeUnit.SECONDS);
                client.setWriteTimeout(30, TimeUnit.SECONDS);
                Call call = client.newCall(request);
                Response response = call.execute();
                // For a non-2xx status, today stays null and the call is cancelled.
                if (response.isSuccessful()) {
                    data.today = response.body().string();
                    // Parsed only to validate it. A JSONException jumps to the catch with today
                    // already set.
                    new JSONObject(data.today);
                    isSuccessful = true;
                } else {
                    isSuccessful = false;
                    call.cancel();
                }
            } catch (Exception e) {
                // Any exception from building the request, executing it or reading and parsing the
                // body ends here.
                isSuccessful = false;
            }


            return data;
        }
    }
}
