/*
 * Exercises the update-weather button in the settings list against a local StubServer that
 * LocationService.client is redirected to. update() clicks the button, waits until a toast appears
 * and returns its text, so each test reads the outcome from the toast. One test uses a stored
 * woeid, first with the server down and then up, and checks that weather JSON is saved and sent to
 * the watch only on success. The other covers a missing woeid: a location fix is then posted on
 * EventBus as a location event, or as an address event when a custom location is on, and the
 * shared Sink catches it.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.renrifen.watchface.lightsense.events.AddressChangeEvent;
import com.renrifen.watchface.lightsense.events.LocationChangeEvent;
import com.renrifen.watchface.lightsense.preference.UpdateWeather;
import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateWeatherTest {
    /**
     * Registered before the activity is built, so messages sent to the watch during startup are
     * recorded too.
     */
    private final PeerDevice peer = new PeerDevice();
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final MainActivityTest.Sink sink = new MainActivityTest.Sink();
    private StubServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer().start();
        // Points the shared client at the stub server's port before the activity starts any
        // request.
        StubServer.redirect(LocationService.client, server.getPort());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        PeerDevice.idle();
        // Registered after setup, so only events posted during the test itself land in sink.
        EventBus.getDefault().register(sink);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(sink);
        controller.destroy();
        peer.close();
        server.stop();
    }

    /**
     * Clicks bt_update on a row view built from the adapter for each UpdateWeather item in the
     * list.
     */
    private String update() throws Exception {
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.container);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof UpdateWeather) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.bt_update).performClick();
            }
        }
        // A toast marks the end of an update; waitFor idles the main looper and sleeps until one
        // appears, failing after 10 s. The extra idle then runs anything posted along with it.
        PeerDevice.waitFor(() -> ShadowToast.getLatestToast() != null);
        PeerDevice.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test // P9: stored woeid, first with the network down, then up
    public void storedWoeidUpdatesWatch() throws Exception {
        prefs.edit().putString("woeid", "44418").commit();
        // With the server stopped the request fails: a failure toast appears, nothing is stored
        // and nothing is sent.
        server.stop();
        assertEquals("Sorry, update failed. Please check your network", update());
        assertNull(prefs.getString("weather_data", null));
        assertNull(peer.last("/WEATHER_DATA"));
        // The client is pointed again at the port of the restarted server.
        StubServer.redirect(LocationService.client, server.start().getPort());
        // Cleared so that waitFor in the next update doesn't return at once on the failure toast
        // left by the first one.
        ShadowToast.reset();
        assertEquals("Update succeed", update());
        String json = prefs.getString("weather_data", "");
        assertTrue(json.contains("\"London\""));
        // The watch must receive on /WEATHER_DATA exactly the JSON that was stored.
        assertEquals(json, peer.last("/WEATHER_DATA"));
    }

    @Test // P9: no woeid → toast and a one-shot fix, posted as location or (custom on) address
    public void noWoeidAsksForFix() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Puts the Robolectric system LocationManager into LocationService's static field so
        // simulated fixes reach it.
        LocationService.mLocationManager = lm;
        assertEquals("Address has not been obtained, please try it later", update());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // A fix arriving after the toast must be posted as a LocationChangeEvent carrying that
        // same Location object.
        shadowOf(lm).simulateLocation(fix);
        PeerDevice.idle();
        assertEquals(fix, ((LocationChangeEvent) sink.event).getLocation());

        // With use_custom_location on, the same fix must instead produce an AddressChangeEvent
        // carrying custom_woeid.
        prefs.edit().putBoolean("use_custom_location", true).putString("custom_woeid", "1118370").commit();
        ShadowToast.reset();
        update();
        shadowOf(lm).simulateLocation(fix);
        PeerDevice.idle();
        assertEquals("1118370", ((AddressChangeEvent) sink.event).getWoeid());
    }
}
