/*
 * Hosts the watch face through FaceHost and checks drawing, time zone handling, teardown, data
 * messages and analytics. Each test builds its own host. tearDown closes that host, detaches the
 * PeerDevice listener and restores the default uncaught exception handler, which the crash test
 * replaces. Drawing is checked by sampling pixel colours of the rendered frame, with hand
 * positions derived from the current time. Messages reach the face through PeerDevice.send, which
 * idles the looper so they are handled before the asserts.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.renrifen.watchface.component.BatteryStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceTest {
    /**
     * One valid payload shared by the message and restart checks; the face must show its temp 72
     * with the ℉ sign.
     */
    static final String WEATHER = "{\"query\":{\"count\":1,\"results\":{\"channel\":{\"location\":{\"city\":\"X\"},"
            + "\"wind\":{\"speed\":\"5\",\"direction\":\"90\"},\"item\":{\"condition\":{\"code\":\"28\","
            + "\"temp\":\"72\",\"text\":\"Cloudy\"},\"forecast\":[{\"high\":\"75\",\"low\":\"60\"}]}}}}}";

    private final PeerDevice peer = new PeerDevice();
    /**
     * Captured when the instance is created, so tearDown can undo the crash test's replacement.
     */
    private final Thread.UncaughtExceptionHandler savedHandler = Thread.getDefaultUncaughtExceptionHandler();
    private FaceHost host;

    /**
     * Records the last BatteryStatus given to onPhoneBatteryChanged, so a test can see whether a
     * battery message was accepted.
     */
    public static class BatteryFace extends WatchFace {
        BatteryStatus battery;

        @Override
        public void onPhoneBatteryChanged(BatteryStatus batteryStatus) {
            battery = batteryStatus;
        }
    }

    @After
    public void tearDown() {
        host.close();
        peer.close();
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    /**
     * Default preferences of the test application, also used by SettingActivityTest.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // W1: the hosted face draws dial, ring in the stored colour, hands at now; ambient keeps only the hands
    @Test
    public void drawsDialHandsAndAmbient() throws Exception {
        // 0xFF3366CC splits into red 51, green 102 and blue 204, the value the sampled pixels are
        // compared with.
        prefs().edit().putInt("color", 0xFF3366CC).commit();
        host = new FaceHost(WatchFace.class);
        host.draw();
        // Pixels on row 200 at x 10, 44 and 200 must show the stored colour and then two other
        // fixed dial colours.
        assertEquals("51,102,204", host.rgb(10, 200));
        assertEquals("224,192,80", host.rgb(44, 200));
        assertEquals("255,154,32", host.rgb(200, 200));

        host.engine.onAmbientModeChanged(true);
        Calendar now = Calendar.getInstance();
        host.draw();
        // Angles are in degrees. The minute hand moves 6° per minute plus the seconds fraction,
        // the hour hand 30° per hour plus the minute fraction, and the second hand 6° per second.
        // At 3:15:30 this gives minute 93°, hour 97.5° and second 180°.
        double minute = (now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0) * 6;
        double hour = (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60.0) * 30;
        double second = now.get(Calendar.SECOND) * 6;
        // In ambient the two outer sample points must show one dark colour, and the point at x 200
        // the stored colour.
        assertEquals("24,40,56", host.rgb(10, 200));
        assertEquals("24,40,56", host.rgb(44, 200));
        assertEquals("51,102,204", host.rgb(200, 200));
        // rgbAt samples at an angle and a radius; the minute hand is checked at radius 120.
        assertEquals("80,224,112", host.rgbAt(minute, 120));
        // The hour hand is only checked when it is more than 10° from the minute hand.
        // IEEEremainder folds the difference into -180..180, so hour 5° and minute 355° differ by
        // -10 and are skipped.
        if (Math.abs(Math.IEEEremainder(hour - minute, 360)) > 10) {
            assertEquals("90,160,255", host.rgbAt(hour, 60));
        }
        // In ambient the second hand's red must be missing at radius 130.
        assertNotEquals("255,60,60", host.rgbAt(second, 130));

        host.engine.onAmbientModeChanged(false);
        host.draw();
        assertEquals("51,102,204", host.rgb(10, 200));
        assertEquals("255,154,32", host.rgb(200, 200));
    }

    /**
     * The time text must start with a space and the two-digit hour of the current default zone, as
     * HOUR_OF_DAY gives it.
     */
    private void assertTimeAtHandsHour() throws Exception {
        host.draw();
        assertEquals(String.format(" %02d:", Calendar.getInstance().get(Calendar.HOUR_OF_DAY)),
                FaceHost.text(host.layer.time).substring(0, 4));
    }

    // W1: the time text follows a zone change while shown and one made while hidden, as the hands do
    @Test
    public void timeTextFollowsZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            prefs().edit().putInt("hour_format", 2).commit();
            host = new FaceHost(WatchFace.class);
            // The default zone changes before the broadcast is sent, so the face's receiver sees
            // the new zone.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+3"));
            host.face.sendBroadcast(
                    new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Etc/GMT+3"));
            PeerDevice.idle();
            assertTimeAtHandsHour();
            // The zone changes while the face is hidden and no broadcast is sent, so the face has
            // to pick it up when it becomes visible again.
            host.engine.onVisibilityChanged(false);
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+9"));
            host.engine.onVisibilityChanged(true);
            assertTimeAtHandsHour();
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    // W1: a face destroyed while shown drops its time zone receiver and its ticks
    @Test
    public void destroyWhileVisibleStopsTicks() throws Exception {
        host = new FaceHost(WatchFace.class);
        // Reads the engine's private tick handler by reflection; after onDestroy no message with
        // code 1000 may stay queued.
        Handler ticks = (Handler) FaceHost.field(host.engine, host.engine.getClass(), "mUpdateTimeHandler");
        host.engine.onDestroy();
        assertFalse(ticks.hasMessages(1000));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(Intent.ACTION_TIMEZONE_CHANGED)));
    }

    // W2: weather and battery messages; bad payloads ignored; the stored weather is shown after a restart
    @Test
    public void weatherAndBatteryMessages() throws Exception {
        host = new FaceHost(BatteryFace.class);
        BatteryFace face = (BatteryFace) host.face;
        peer.send("/WEATHER_DATA", WEATHER.getBytes());
        // A payload without results must be ignored: both the shown text and the stored JSON still
        // match the first message.
        peer.send("/WEATHER_DATA", "{\"query\":{}}".getBytes());
        assertEquals("72\u2109", FaceHost.weatherText(host.layer.weather));
        assertEquals(WEATHER, prefs().getString("weather_data", ""));

        // Battery JSON without plugged must be dropped, leaving face.battery null; the same JSON
        // with plugged is accepted.
        peer.send("/BATTERY_DATA", "{\"volume\":80,\"voltage\":4100,\"temperature\":300,\"status\":2}".getBytes());
        assertNull(face.battery);
        peer.send("/BATTERY_DATA",
                "{\"volume\":80,\"voltage\":4100,\"temperature\":300,\"status\":2,\"plugged\":1}".getBytes());
        assertEquals(80, face.battery.volume);
        assertEquals(1, face.battery.plugged);

        host.close();
        // A fresh host must read weather_data from preferences and show the same text with no new
        // message.
        host = new FaceHost(WatchFace.class);
        assertEquals("72\u2109", FaceHost.weatherText(host.layer.weather));
    }

    // W5: a screen view when the face shows; a crash caught by the face is sent once on the next load
    @Test
    public void analyticsAndCrashReport() throws Exception {
        // Clears the static GlobalWearApiHelper instance so this test's face has to create a new
        // one.
        Field helper = GlobalWearApiHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        List<Throwable> chained = new ArrayList<>();
        // Installed before the face loads, so the recorded throwable shows that the face's handler
        // passes crashes on to this one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        host = new FaceHost(WatchFace.class);
        // maps() gathers the DataMaps that peer received on a path; loading the face must send one
        // screen view named WatchFace and no event.
        DataMap view = FaceHost.maps(peer, DataLayerListenerService.SEND_SCREEN_VIEW).get(0);
        assertEquals("WatchFace", view.getString("screen_name"));
        assertTrue(FaceHost.maps(peer, DataLayerListenerService.SEND_EVENT).isEmpty());

        RuntimeException boom = new RuntimeException("boom");
        // Called directly rather than by throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(boom, chained.get(0));
        // Two more loads follow the crash, yet only one Crash event must arrive, so it is sent
        // once and not again.
        host.close();
        host = new FaceHost(WatchFace.class);
        host.close();
        host = new FaceHost(WatchFace.class);
        List<DataMap> events = FaceHost.maps(peer, DataLayerListenerService.SEND_EVENT);
        assertEquals(1, events.size());
        assertEquals("Crash", events.get(0).getString("action"));
        assertTrue(events.get(0).getString("label").contains("boom"));
    }
}
