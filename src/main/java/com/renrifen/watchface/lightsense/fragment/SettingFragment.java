/*
 * Settings screen for the watch face, built from R.xml.pref_general. It listens to the default
 * SharedPreferences only between onResume and onPause. Each change sets a list preference's
 * summary to its chosen entry and logs an analytics event. Custom location and update frequency
 * are then posted as EventBus events. Temperature unit, hour format, date format and color are
 * sent to the watch with putMessage on a MessagePaths path. The custom_location row opens an
 * EditLocation dialog and shows the chosen address as its summary.
 */
package com.renrifen.watchface.lightsense.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.renrifen.watchface.lightsense.EditLocation;
import com.renrifen.watchface.lightsense.MessagePaths;
import com.renrifen.watchface.lightsense.R;
import com.renrifen.watchface.lightsense.Utils;
import com.renrifen.watchface.lightsense.WatchfaceApplication;
import com.renrifen.watchface.lightsense.WearableAPIHelper;
import com.renrifen.watchface.lightsense.events.UpdateFrequencyEvent;
import com.renrifen.watchface.lightsense.events.UseCustomLocationEvent;
import com.renrifen.watchface.lightsense.ga.GAHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private LinearLayout mGallery;

    private WearableAPIHelper mWearableAPIHelper;

    public List<Integer> mImgIds;

    private String mWOEID;
    private Activity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();

        addPreferencesFromResource(R.xml.pref_general);


        // The summary comes from the custom_address preference and shows "UnKnown" until an
        // address is saved.
        String location = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("custom_address", "UnKnown");

        final Preference preference = findPreference("custom_location");
        preference.setSummary(location);

        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference clickedPreference) {
                EditLocation dlg = new EditLocation();
                dlg.setListener(new EditLocation.LocationChangedListener() {
                    @Override
                    public void onLocationChanged(String newLocation, Utils.LocationItem item) {
                        // Only the summary changes here; this listener stores nothing.
                        preference.setSummary(item.address);
                    }
                });

                dlg.create(clickedPreference.getContext()).show();
                // Returning false leaves the preference's default click handling in place.
                return false;
            }
        });


        // Only putMessage is used on this helper; its connection callbacks are left empty.
        mWearableAPIHelper = new WearableAPIHelper(getActivity(), new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {

            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        if(((WatchfaceApplication) mActivity.getApplication()).isNewUser()) {
            GAHelper.getInstance(mActivity).sendScreenName("FIRST OPEN SETTING");
        } else {
            GAHelper.getInstance(mActivity).sendScreenName("OPEN SETTING");
        }


    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so changes reach this fragment only while it is
        // resumed and the listener is not left registered.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Generic step for every ListPreference: it shows the entry whose value matches. A value
        // not in the list gives index -1 and leaves the summary as it was.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            String value = sharedPreferences.getString(key, null);
            int prefIndex = listPreference.findIndexOfValue(value);
            if (prefIndex != -1) {
                listPreference.setSummary(listPreference.getEntries()[prefIndex]);
            }
        }
        // Key-specific handling runs only once the helper has been created in onCreate.
        if (mWearableAPIHelper != null) {
            if (key.equals("use_custom_location")) {
                // The boolean is sent as the string "true" or "false", which
                // UseCustomLocationEvent parses back.
                boolean value = sharedPreferences.getBoolean(key, false);
                UseCustomLocationEvent event = new UseCustomLocationEvent(String.valueOf(value));
                EventBus.getDefault().post(event);

                if(value) {
                    sendEvent("setting page", "click", "use custom location");
                } else {
                    sendEvent("setting page", "click", "not use custom location");
                }
            } else if (key.equals("temperature_unit")) {
                String value = sharedPreferences.getString(key, null);
                // The stored list value is a string; "1" is logged as Fahrenheit and any other
                // value as Celsius.
                if (Integer.valueOf(value) == 1) {
                    sendEvent("setting page", "click", "use F unit temperature");
                } else {
                    sendEvent("setting page", "click", "use C unit temperature");
                }
                // The watch receives the setting's value string as bytes, not the entry text shown
                // on screen.
                mWearableAPIHelper.putMessage(MessagePaths.PREF_KEY_TEMPERATURE_UNIT, value.getBytes(), null);

                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();

                for (int i = 0; i < entryValues.length; i++) {
                    if (entryValues[i].equals(value)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }

            } else if (key.equals("update_weather_frequency")) {
                String value = sharedPreferences.getString(key, null);
                sendEvent("setting page", "click","change update weather frequency");
                // The frequency goes to EventBus listeners instead of the watch;
                // UpdateFrequencyEvent turns "1" to "5" into milliseconds.
                UpdateFrequencyEvent event = new UpdateFrequencyEvent(value);
                EventBus.getDefault().post(event);

                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();

                for (int i = 0; i < entryValues.length; i++) {
                    if (entryValues[i].equals(value)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }

            } else if (key.equals("hour_format")) {
                String value = sharedPreferences.getString(key, null);
                // "1" is logged as 12-hour and any other value as 24-hour.
                if (Integer.parseInt(value) == 1) {
                    sendEvent("setting page", "click", "use 12 hour");
                } else {
                    sendEvent("setting page", "click", "use 24 hour");
                }
                mWearableAPIHelper.putMessage(MessagePaths.PREF_KEY_HOUR_FORMAT, value.getBytes(), null);

                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();

                for (int i = 0; i < entryValues.length; i++) {
                    if (entryValues[i].equals(value)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }

            } else if (key.equals("date_format")) {
                String value = sharedPreferences.getString(key, null);
                int option = Integer.parseInt(value);
                // Options 1 and 2 are logged as such; every other value, not just 3, is logged as
                // format 3.
                if (option == 1) {
                    sendEvent("setting page", "click", "use 1 date format");
                } else if (option == 2) {
                    sendEvent("setting page", "click", "use 2 date format");
                } else {
                    sendEvent("setting page", "click", "use 3 date format");
                }
                mWearableAPIHelper.putMessage(MessagePaths.PREF_KEY_DATE_FORMAT, value.getBytes(), null);

                CharSequence[] entries = ((ListPreference) preference).getEntries();
                CharSequence[] entryValues = ((ListPreference) preference).getEntryValues();

                for (int i = 0; i < entryValues.length; i++) {
                    if (entryValues[i].equals(value)) {
                        preference.setSummary(entries[i]);
                        break;
                    }
                }

            } else if (key.equals("color")) {
                // The color is stored as an int, unlike the string-valued list settings, so it is
                // sent as its decimal string; for example, 255 is sent as "255".
                int value = sharedPreferences.getInt(key, 0);

                String message = String.valueOf(value);
                sendEvent("setting page", "click", "change color");
                mWearableAPIHelper.putMessage(MessagePaths.PREF_KEY_COLOR, message.getBytes(), null);

                // Setting a different summary first makes the empty-summary call a real change, so
                // the row redraws even when its summary was already empty.
                preference.setSummary(" ");
                preference.setSummary("");

            }

        }

    }

    /**
     * Drops the event while mActivity is null, as it is before onCreate runs.
     */
    private void sendEvent(String page, String action, String event) {
        if (mActivity != null) {
            GAHelper.getInstance(mActivity).sendEvent(page, action, event);
        }
    }
}
