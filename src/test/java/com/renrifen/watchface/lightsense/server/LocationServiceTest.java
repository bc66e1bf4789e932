/*
 * Drives LocationService against a local HTTP server, reached through the service's static client,
 * and a PeerDevice that records each message meant for the watch. It checks that a location fix
 * stores a woeid, an address and weather and sends that weather to the watch, that custom-location
 * events switch the place, and that a frequency event reschedules the next fetch. setUp starts the
 * server and redirects the client before any service exists. Each test seeds preferences first and
 * then calls start(), and tearDown expects start() to have run.
 */
package com.renrifen.watchface.lightsense.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.renrifen.watchface.lightsense.PeerDevice;
import com.renrifen.watchface.lightsense.events.AddressChangeEvent;
import com.renrifen.watchface.lightsense.events.UpdateFrequencyEvent;
import com.renrifen.watchface.lightsense.events.UseCustomLocationEvent;
import com.renrifen.watchface.stubs.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Data path the weather JSON reaches the watch on; fetches() counts messages on it.
     */
    private static final String WEATHER = "/WEATHER_DATA";
    private SharedPreferences prefs;
    private StubServer server;
    private PeerDevice peer;
    private ServiceController<LocationService> service;

    @Before
    public void setUp() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        // The client is a static field shared by all tests, and redirect drops the previous test's
        // interceptor before adding one for this port.
        StubServer.redirect(LocationService.client, server.getPort());
        peer = new PeerDevice();
    }

    @After
    public void tearDown() {
        service.destroy();
        peer.close();
        server.stop();
    }

    private void start() {
        // Only onCreate runs here, with no onStartCommand, so anything the tests see must come
        // from create alone.
        service = Robolectric.buildService(LocationService.class).create();
    }

    private void fix(double lat, double lon) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // mLocationManager is a static of the service; the shadow hands the fix to the listeners
        // registered on it.
        shadowOf(LocationService.mLocationManager).simulateLocation(location);
    }

    private void waitForCity(String city) throws Exception {
        // String.valueOf turns a missing message into "null", so before the first weather arrives
        // the check fails quietly instead of throwing.
        PeerDevice.waitFor(() -> String.valueOf(peer.last(WEATHER)).contains("\"city\":\"" + city + "\""));
    }

    private long fetches() {
        // Counts every weather message the peer has received so far, not only the latest.
        return peer.received.stream().filter(m -> m.getPath().equals(WEATHER)).count();
    }

    // P11: a fix gives the stored woeid and address, and that place's weather reaches the watch; a later fix moves them
    @Test
    public void fixGivesWoeidAndWeather() throws Exception {
        start();
        // The place nearest 37.77, -122.42 is San Francisco, woeid 2487956, as the following
        // assertions show.
        fix(37.77, -122.42);
        waitForCity("San Francisco");
        assertEquals("2487956", prefs.getString("woeid", null));
        assertEquals("San Francisco, California, United States", prefs.getString("current_address", null));
        // The stored weather_data must equal the exact payload last sent to the watch.
        assertEquals(peer.last(WEATHER), prefs.getString("weather_data", null));

        // Runs 15 minutes of main-looper time, including any task scheduled in that span, before
        // the second fix moves the place to New York.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        fix(40.758, -73.986);
        waitForCity("New York");
        assertEquals("2459115", prefs.getString("woeid", null));
    }

    // P7: custom on takes the custom woeid and follows new addresses; fixes then only set the address; off asks for a fix
    @Test
    public void customLocationSwitchesPlace() throws Exception {
        // Seeded before start() so the service can read it; 44418 is answered as London.
        prefs.edit().putString("custom_woeid", "44418").commit();
        start();
        EventBus.getDefault().post(new UseCustomLocationEvent("true"));
        // Both the event and the stored flag are set, so the service sees the switch either way.
        prefs.edit().putBoolean("use_custom_location", true).commit();
        waitForCity("London");
        EventBus.getDefault().post(new AddressChangeEvent("Tokyo", "1118370"));
        waitForCity("Tokyo");
        fix(37.77, -122.42);
        PeerDevice.waitFor(() -> prefs.getString("current_address", "").startsWith("San Francisco"));
        // With custom on, the San Francisco fix changes only current_address; the woeid stays on
        // the Tokyo value from the address event.
        assertEquals("1118370", prefs.getString("woeid", null));

        EventBus.getDefault().post(new UseCustomLocationEvent("false"));
        prefs.edit().putBoolean("use_custom_location", false).commit();
        // With custom off, a fix again sets the woeid, here to New York's 2459115.
        fix(40.71, -74.0);
        waitForCity("New York");
        assertEquals("2459115", prefs.getString("woeid", null));
    }

    // P6: a new frequency moves the next fetch to the new period
    @Test
    public void newFrequencyReschedules() throws Exception {
        // With a custom woeid from the start, the first fetch needs no fix; the test waits for
        // exactly one.
        prefs.edit().putBoolean("use_custom_location", true).putString("custom_woeid", "44418").commit();
        start();
        PeerDevice.waitFor(() -> fetches() == 1);
        // Frequency "3" is expected to give a 60-minute period, as the assertion below shows.
        EventBus.getDefault().post(new UpdateFrequencyEvent("3"));
        PeerDevice.idle();
        long now = SystemClock.uptimeMillis();
        // The next main-looper task must fall exactly 60 minutes after the current uptime, so the
        // period restarts from the event and not from the first fetch.
        assertEquals(Duration.ofMillis(now).plusMinutes(60),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        // Running those 60 minutes must trigger exactly one more fetch, making two.
        PeerDevice.waitFor(() -> fetches() == 2);
    }
}
