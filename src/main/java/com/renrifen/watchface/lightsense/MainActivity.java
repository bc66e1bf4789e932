/*
 * Builds the settings and about screen: starts LocationService, attaches GeneralFragment, fills a
 * grid of six images with store links, and makes the email and rate texts clickable.
 * GeneralFragment's onCreate calls back into bindPreferenceChanged, so each bound preference edit
 * passes through one shared listener, which logs an analytics event, updates the summary and, for
 * temperature unit, hour format, date format and color, pushes the value to the wearable on a
 * matching message path. getTracker runs early in onCreate and fills the static tracker that
 * sendEvent and sendScreenView read. FetchWeather downloads forecast JSON for a woeid and, if it
 * parses, saves it and forwards it to the wearable.
 */
package com.renrifen.watchface.lightsense;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.renrifen.watchface.lightsense.events.UpdateFrequencyEvent;
import com.renrifen.watchface.lightsense.events.UseCustomLocationEvent;
import com.renrifen.watchface.lightsense.server.LocationService;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen. It hosts the preference fragment, pushes watch-face settings to the wearable
 * through its own helper, and logs clicks to a static analytics tracker shared by every instance.
 */
public class MainActivity extends ActionBarActivity {
    private WearableAPIHelper mWearableAPIHelper;
    private static Tracker mTracker;
    /**
     * Returning true lets the new value be saved; returning false when the helper is not yet set
     * rejects the change before anything is logged or sent, though a list summary has already been
     * updated above.
     */
    private Preference.OnPreferenceChangeListener mPreferenceChangedListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            // For a list preference this shows the label of the picked value; findIndexOfValue
            // gives -1 for an unknown value, which leaves the summary unchanged.
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                if (index != -1) {
                    listPreference.setSummary(listPreference.getEntries()[index]);
                }
            }
            if(mWearableAPIHelper==null)
                return false;
            final String key = preference.getKey();
            // The value string goes to bus subscribers unchanged, and Boolean.parseBoolean treats
            // anything but a case-insensitive "true" as off.
            if(key.equals("use_custom_location")){
                EventBus.getDefault().post(new UseCustomLocationEvent(stringValue));
                boolean isUsed=Boolean.parseBoolean(stringValue);
                if(isUsed){
                    sendEvent("setting page", "click", "use custom location");
                }else{
                    sendEvent("setting page", "click", "not use custom location");
                }

            }else if(key.equals("temperature_unit")) {
                // Integer.parseInt expects an integer string; 1 logs the F label and any other
                // number the C label.
                if(Integer.parseInt(stringValue)==1){
                    sendEvent("setting page","click","use F unit temperature");
                }else{
                    sendEvent("setting page", "click", "use C unit temperature");
                }
                // The value is sent as the bytes of its string, so a value of "2" goes out as a
                // single byte.
                mWearableAPIHelper.putMessage("/temperature_unit", stringValue.getBytes(), null);
                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();
                // Walks the parallel value and entry arrays to find the picked value's position
                // and shows the entry there; with no match the summary stays as set above.
                for (int i = 0; i < entryValues.length; i++) {
                    CharSequence entryValue = entryValues[i];
                    if (entryValue.equals(stringValue)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }
            }else if(key.equals("update_weather_frequency")){
                sendEvent("setting page", "click", "change update weather frequency");
                // No wearable message for this key; the new frequency only goes out as an
                // UpdateFrequencyEvent on the bus.
                EventBus.getDefault().post(new UpdateFrequencyEvent(stringValue));
                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();
                for (int i = 0; i < entryValues.length; i++) {
                    CharSequence entryValue = entryValues[i];
                    if (entryValue.equals(stringValue)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }
            }else if(key.equals("hour_format")){
                // 1 logs the 12-hour label and any other number the 24-hour label; the raw string
                // is what reaches the wearable.
                if(Integer.parseInt(stringValue)==1){
                    sendEvent("setting page", "click", "use 12 hour");
                }else{
                    sendEvent("setting page", "click", "use 24 hour");
                }
                mWearableAPIHelper.putMessage("/hour_format", stringValue.getBytes(), null);
                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();
                for (int i = 0; i < entryValues.length; i++) {
                    CharSequence entryValue = entryValues[i];
                    if (entryValue.equals(stringValue)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }
            }else if(key.equals("date_format")) {
                int option=Integer.parseInt(stringValue);
                // Options 1 and 2 get their own labels; every other number, including 3, logs the
                // third label.
                if(option==1){
                    sendEvent("setting page", "click", "use 1 date format");
                }else if(option==2){
                    sendEvent("setting page", "click", "use 2 date format");
                }else{
                    sendEvent("setting page", "click", "use 3 date format");
                }
                mWearableAPIHelper.putMessage("/date_format", stringValue.getBytes(), null);
                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();
                for (int i = 0; i < entryValues.length; i++) {
                    CharSequence entryValue = entryValues[i];
                    if (entryValue.equals(stringValue)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }
            }else if(key.equals("color")) {
                sendEvent("setting page", "click", "change color");
                mWearableAPIHelper.putMessage("/color", stringValue.getBytes(), null);
                // The summary is set to a space and then to empty, so this preference ends with no
                // summary text.
                preference.setSummary(" ");
                preference.setSummary("");
            }
            return true;
        }
    };
    private GoogleApiClient mApiClient;
    /**
     * Image ids for the grid, paired by position with urlList; both hold six entries, and
     * MyAdapter counts on equal lengths.
     */
    private List<Integer> ims;
    private String mWOEID;
    private GridView gv;
    private ProgressBar pb;
    private Button bt_update;
    private ScrollView scrollView;
    private ArrayList<String> urlList;
    /**
     * Static, so every instance shares the preferences and editor set by the most recent onCreate.
     */
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Starts LocationService on each creation; starting a service that is already running only
        // delivers another start request to it.
        startService(new Intent(this, LocationService.class));

        // Must come before any sendEvent or sendScreenView, which read the static tracker this
        // call fills.
        getTracker();
        sp= PreferenceManager.getDefaultSharedPreferences(this);
        editor= PreferenceManager.getDefaultSharedPreferences(this).edit();
        // commit is asynchronous, so the fragment's onCreate, and with it every
        // bindPreferenceChanged call, runs after this method has set mWearableAPIHelper.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new GeneralFragment()).commit();

        ims=new ArrayList<>();
        ims.add(R.mipmap.i1);
        ims.add(R.mipmap.i2);
        ims.add(R.mipmap.i3);
        ims.add(R.mipmap.i4);
        ims.add(R.mipmap.i5);
        ims.add(R.mipmap.i6);

        urlList=new ArrayList<>();
        urlList.add("https://play.google.com/store/apps/details?id=com.renrifen.watchface.fuji");
        urlList.add("https://play.google.com/store/apps/details?id=com.renrifen.watchface.zero");
        urlList.add("https://play.google.com/store/apps/details?id=com.xiuyi.androidwear.watchface.baymax");
        urlList.add("https://play.google.com/store/apps/details?id=com.renrifen.watchface.face");
        urlList.add("https://play.google.com/store/apps/details?id=com.renrifen.watchface.mr");
        urlList.add("https://play.google.com/store/apps/details?id=com.renrifen.watchface.technomachine");


        gv= (GridView) findViewById(R.id.gv);
        gv.setAdapter(new MyAdapter());

        // Each activity instance has its own helper. The connected client is kept; suspension
        // and failure are ignored.
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                mApiClient = apiClient;
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        TextView email = (TextView) findViewById(R.id.email);
        String value="Email us contact@glowdials.example for support and help";
        SpannableString emailSpan=new SpannableString(value);
        // Span covers the address part of the text
        emailSpan.setSpan(new URLSpan("contact@glowdials.example"),9,34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        email.setText(emailSpan);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent("about us page", "click", "email us");
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@glowdials.example"});
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    // No mail app available
                }
            }
        });

        String rateLink="Rate us: click here.";
        TextView rateUs = (TextView) findViewById(R.id.rateUs);
        SpannableString rateLinkSpan=new SpannableString(rateLink);
        // Bounds come from the text length: the text has 20 characters, so the span runs from 9 to
        // 19, covering "click here" and leaving out the final period.
        rateLinkSpan.setSpan(new URLSpan("click here"),rateLink.length()-11,rateLink.length()-1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateUs.setText(rateLinkSpan);
        rateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent("about us page","click","rate us");
                String url = "https://play.google.com/store/apps/details?id=com.renrifen.watchface.lightsense";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWearableAPIHelper.onDestroy();
    }

    /**
     * Attaches the shared listener; for four list keys it also runs the listener once with the
     * saved value, defaulting to "1", so the summary shows the current choice. That call also logs
     * an event and, for all but update_weather_frequency, sends the value to the wearable, while
     * use_custom_location and color get only the listener. Example: a saved hour_format of "2"
     * logs the 24-hour label, sends "2" on /hour_format and shows the matching entry.
     */
    private void bindPreferenceChanged(Preference preference) {
        preference.setOnPreferenceChangeListener(mPreferenceChangedListener);
        String key=preference.getKey();
        if(key.equals("temperature_unit")){
            mPreferenceChangedListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "1"));
        }else if(key.equals("update_weather_frequency")){
            mPreferenceChangedListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "1"));
        }else if(key.equals("hour_format")){
            mPreferenceChangedListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "1"));
        }else if(key.equals("date_format")){
            mPreferenceChangedListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "1"));
        }

    }

    private void updateWeather(String woeid) {
        new FetchWeather().execute(woeid);
    }

    /**
     * Synchronized, and the tracker is static, so all instances share one created on first call.
     */
    protected synchronized Tracker getTracker() {
        if(mTracker==null){
            mTracker=GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    /**
     * This and sendEvent both use the static tracker, so they depend on getTracker having run
     * first, as onCreate arranges.
     */
    protected static void sendScreenView(String name){
        mTracker.setScreenName(name);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Sends one event hit with the given category, action and label, such as the settings page and
     * about page labels used in this class.
     */
    protected static void sendEvent(String category,String action,String label){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }


    private class WeatherData {
        /**
         * Raw response body, or null when the request threw or did not return status 200.
         */
        public String today;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One grid cell per image id in ims.
            return ims.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder h=null;

            if(convertView==null) {
                convertView=View.inflate(MainActivity.this,R.layout.item_gv,null);
                h=new ViewHolder();
                h.bt= (Button) convertView.findViewById(R.id.bt_download);
                h.iv= (ImageView) convertView.findViewById(R.id.item_iv_gv);
                h.pd= (ProgressBar) convertView.findViewById(R.id.pb);
                convertView.setTag(h);
            }else
                h= (ViewHolder) convertView.getTag();
            // Recycled rows get a fresh image and fresh listeners, so position always matches the
            // row being shown.
            h.iv.setImageResource(ims.get(position));

            // The image and the button open the same store link and log the same event, both
            // picked by position from urlList.
            h.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent("about us page", "click", "download watchface " + position);
                    String url=urlList.get(position);
                    Intent i=new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    MainActivity.this.startActivity(i);
                }
            });
            h.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEvent("about us page", "click", "download watchface " + position);
                    String url=urlList.get(position);
                    Intent i=new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    MainActivity.this.startActivity(i);
                }
            });
            return convertView;
        }
    }

    class ViewHolder{
        Button bt;
        ImageView iv;
        ProgressBar pd;
    }

    /**
     * doInBackground takes the woeid as its first argument, and onPostExecute handles the result
     * on the UI thread; updateWeather starts it.
     */
    public class FetchWeather extends AsyncTask<String, Long, WeatherData> {

        @Override
        protected WeatherData doInBackground(String... params) {
            return fetchYahooWeather(params[0]);
        }


        @Override
        protected void onPostExecute(WeatherData weatherData) {
            super.onPostExecute(weatherData);
            // today is null after any failed request, in which case nothing is stored or sent.
            if(weatherData.today != null) {
                try {
                    // Only store and forward the response if it parses as JSON
                    JSONObject json = new JSONObject(weatherData.today);
                    // Stored under weather_data and sent on /WEATHER_DATA; a JSONException skips
                    // both and only prints the stack trace.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    editor.putString("weather_data", weatherData.today);
                    editor.commit();
                    mWearableAPIHelper.putMessage("/WEATHER_DATA", weatherData.today.getBytes(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private WeatherData fetchYahooWeather(String woeid) {
            WeatherData result = new WeatherData();
            try {
                // The woeid becomes the value compared with woeid inside the encoded query, and
                // format=json asks for a JSON body.
                String query = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast%20where%20woeid%20%3D%20"
                        +woeid
                        +"&format=json&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(query)
                        .build();
                // execute blocks until the response arrives, which is why this runs in
                // doInBackground; an IOException leaves today null.
                Response response = client.newCall(request).execute();
                if(response.code() == 200)
                    result.today = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Must be hosted by MainActivity, since onCreate casts its activity to call
     * bindPreferenceChanged.
     */
    public static class GeneralFragment extends PreferenceFragment {

        private String mWOEID;
        public List<Integer> mImgIds;
        private LinearLayout mGallery;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            MainActivity activity = (MainActivity) getActivity();
            activity.bindPreferenceChanged(findPreference("use_custom_location"));
            activity.bindPreferenceChanged(findPreference("temperature_unit"));
            activity.bindPreferenceChanged(findPreference("update_weather_frequency"));
            activity.bindPreferenceChanged(findPreference("hour_format"));
            activity.bindPreferenceChanged(findPreference("date_format"));
            activity.bindPreferenceChanged(findPreference("color"));
            // "UnKnown" is shown when no address has been saved yet.
            String customLocation = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("custom_address", "UnKnown");
            final Preference location = findPreference("custom_location");
            location.setSummary(customLocation);
            // A tap opens a new EditLocation whose listener copies the picked address into this
            // summary; returning false leaves the click to the framework's default handling.
            location.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    EditLocation dlg = new EditLocation();
                    dlg.setListener(new EditLocation.LocationChangedListener() {
                        @Override
                        public void onLocationChanged(String edit, Utils.LocationItem selected) {
                            location.setSummary(selected.address);
                        }
                    });
                    // setListener comes before create and show, which works because the listener
                    // is only called once a result is picked.
                    dlg.create(preference.getContext()).show();
                    return false;
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Uses the preference_settings layout in place of the fragment's default view.
            return inflater.inflate(R.layout.preference_settings, container, false);
        }


    }

}
