/*
 * Drives MainActivity under Robolectric and checks its settings screen. Saved preference values
 * must show as summaries, and each list choice must be written to preferences and also sent to the
 * watch as a message. The colour dialog must store its pick, and the grid and link buttons must
 * start view, chooser and service intents. Each test starts from open(), which seeds four
 * preferences before building the activity, while a PeerDevice created with the test instance
 * records every message the activity sends. PeerDevice.idle() runs the main looper after each tap
 * so queued work finishes before the assertions.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.renrifen.watchface.lightsense.server.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Common prefix of the store links; each assertView call appends the package name that must
     * complete the URL.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=com.";
    /**
     * Field initialisers run when JUnit creates the test instance, so this listener is registered
     * before open() builds the activity and catches messages sent while it starts.
     */
    private final PeerDevice peer = new PeerDevice();
    /**
     * The same default preferences file the activity reads; tests seed it before setup and read
     * back what the activity wrote.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PreferenceFragment fragment;

    @Before
    public void open() {
        // commit() writes synchronously, so the values are in place when setup() builds the
        // activity right after. The stored strings are list values, and the summaries checked
        // later are the entries they map to.
        prefs.edit().putString("temperature_unit", "2").putString("hour_format", "2")
                .putString("date_format", "3").putString("custom_address", "Tokyo").commit();
        // setup() takes the activity through create, start and resume until it is visible, so the
        // settings fragment already has its view.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs work the activity posted while starting, such as messages to the watch, before
        // anything is checked.
        PeerDevice.idle();
        // The settings fragment sits in R.id.container; every preference lookup goes through it.
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    @After
    public void tearDown() {
        controller.destroy();
        peer.close();
    }

    /**
     * Minimal subscriber that UpdateWeatherTest registers with EventBus, which matches the handler
     * by its onEvent name. Taking Object makes it receive every posted type, and only the latest
     * event is kept.
     */
    public static class Sink {
        public Object event;

        public void onEvent(Object e) {
            event = e;
        }
    }

    /** Taps the preference's row in the settings list and returns the dialog it opens. */
    static AlertDialog tapRow(PreferenceFragment fragment, Preference pref) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Compared by identity, because the list's items are the Preference objects
            // themselves.
            if (list.getItemAtPosition(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the click's dialog be built and shown before it is fetched.
        PeerDevice.idle();
        // Returns the most recently shown dialog; if no row matched, that is whichever dialog was
        // shown last, or null.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Picks entry index in a list preference's dialog and checks three outcomes: the watch got the
     * value on path, preferences hold the same value, and the summary shows the entry text.
     * Expected values are index + 1 as text, so index 0 must send "1" and index 3 must send "4".
     */
    private void choose(String key, int index, String path, String summary) {
        Preference pref = fragment.findPreference(key);
        tapRow(fragment, pref).getListView().performItemClick(null, index, index);
        PeerDevice.idle();
        assertEquals(String.valueOf(index + 1), peer.last(path));
        assertEquals(peer.last(path), prefs.getString(key, null));
        assertEquals(summary, pref.getSummary());
    }

    @Test // P1
    public void openShowsSavedSettingsGridAndStartsService() {
        // The seeded "2" for temperature_unit must read Celsius, hour_format "2" must read 24
        // hour, and date_format "3" must read Mon Jan 05.
        assertEquals("Celsius (°C)", fragment.findPreference("temperature_unit").getSummary());
        assertEquals("24 hour", fragment.findPreference("hour_format").getSummary());
        assertEquals("Mon Jan 05", fragment.findPreference("date_format").getSummary());
        // The custom_location summary comes from the custom_address value, which is a different
        // key.
        assertEquals("Tokyo", fragment.findPreference("custom_location").getSummary());
        // The hour format reaches the watch while the activity starts, without any tap.
        assertEquals("2", peer.last("/hour_format"));
        assertEquals(6, ((GridView) activity.findViewById(R.id.gv)).getAdapter().getCount());
        // getNextStartedService returns the first service started, which must be LocationService.
        assertEquals(LocationService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test // P2
    public void temperatureUnitGoesToWatch() {
        // Index 0 means value "1", shown as Fahrenheit; the choice must also be logged under the
        // Tracker tag.
        choose("temperature_unit", 0, "/temperature_unit", "Fahrenheit (°F)");
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(hit -> hit.msg.contains("use F unit temperature")));
    }

    @Test // P3
    public void hourFormatGoesToWatch() {
        choose("hour_format", 0, "/hour_format", "12 hour");
    }

    @Test // P4
    public void dateFormatGoesToWatch() {
        // Index 3 sends "4", a different date style from the seeded "3".
        choose("date_format", 3, "/date_format", "Mon 05 Jan");
    }

    @Test // P5
    public void pickedColourGoesToWatchAsDecimalText() {
        Preference pref = fragment.findPreference("color");
        AlertDialog dialog = tapRow(fragment, pref);
        ((ColorPicker) dialog.findViewById(R.id.colorPicker)).setColor(Color.RED);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PeerDevice.idle();
        // Color.RED is 0xFFFF0000, which is -65536 as a signed int. The watch gets that number as
        // decimal text, while preferences keep the int itself.
        assertEquals("-65536", peer.last("/color"));
        assertEquals(Color.RED, prefs.getInt("color", 0));
        // The colour preference must show an empty summary after the pick.
        assertEquals("", pref.getSummary());
    }

    @Test // P10
    public void linksOpenTheirPages() {
        GridView gv = (GridView) activity.findViewById(R.id.gv);
        // Builds position 2's view straight from the adapter so its buttons can be clicked; both
        // the image and the download button must open the same store page.
        View item = gv.getAdapter().getView(2, null, gv);
        item.findViewById(R.id.item_iv_gv).performClick();
        assertView(PLAY + "xiuyi.androidwear.watchface.baymax");
        item.findViewById(R.id.bt_download).performClick();
        assertView(PLAY + "xiuyi.androidwear.watchface.baymax");
        activity.findViewById(R.id.rateUs).performClick();
        assertView(PLAY + "renrifen.watchface.lightsense");
        activity.findViewById(R.id.email).performClick();
        // The email button starts a chooser that wraps an ACTION_SEND intent, which is read back
        // from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@glowdials.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Consumes the next started activity, so calls must come in the same order as the clicks that
     * started them.
     */
    private void assertView(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
