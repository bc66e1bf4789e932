/*
 * Checks DataLayerListenerService from the watch side under Robolectric with native graphics. A
 * PeerDevice plays the connected phone, sending messages and data items and recording what comes
 * back, while a FaceHost runs the real WatchFace so its labels and pixels can be read after each
 * setting arrives. JUnit builds a new instance per test, so each test gets a freshly created
 * service; tearDown closes the face, the service and the peer and sets the default zone back to
 * the system's.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.support.wearable.activity.ConfirmationActivity;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataLayerListenerServiceTest {
    private final PeerDevice peer = new PeerDevice();
    private final ServiceController<DataLayerListenerService> service =
            Robolectric.buildService(DataLayerListenerService.class).create();
    private FaceHost host;
    /**
     * The zone that zone() last moved to, which assertDrawn uses to format the expected text.
     */
    private TimeZone timeZone;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
        // TimeZone.setDefault is process-wide, so without this reset the zone from zone() would
        // carry into later tests.
        Director.sharedDirector().updateTimeZone(null);
        service.destroy();
        peer.close();
    }

    // W3: setting messages are stored as ints and the running face redraws with them (12 h at 12:xx is PM)
    @Test
    public void settingMessagesRedrawFace() throws Exception {
        host = new FaceHost(WatchFace.class);
        // Checking hour 12 and then hour 0 makes the am label show both its PM and its AM text.
        zone(12);
        assertDrawn(host.layer.time, " hh:mm ");
        assertDrawn(host.layer.am, " a ");
        zone(0);
        assertDrawn(host.layer.time, " hh:mm ");
        assertDrawn(host.layer.am, " a ");
        // Format 2 switches to the 24-hour pattern and leaves the am label a single space.
        peer.send("/hour_format", "2".getBytes());
        assertEquals(2, WatchFaceTest.prefs().getInt("hour_format", 0));
        assertDrawn(host.layer.time, " HH:mm ");
        assertEquals(" ", FaceHost.text(host.layer.am));

        // date_format values 1 to 4 select these patterns in order; for example, 3 gives weekday,
        // month, then day.
        String[] dates = {" MMM dd EEE", " dd MMM EEE", " EEE MMM dd", " EEE dd MMM"};
        for (int i = 0; i < 4; i++) {
            peer.send("/date_format", String.valueOf(i + 1).getBytes());
            assertDrawn(host.layer.week, dates[i]);
        }

        // The colour goes as the decimal text of a signed int, here -13408564, because 0xFF3366CC
        // overflows into the negative range.
        peer.send("/color", String.valueOf(0xFF3366CC).getBytes());
        assertEquals(0xFF3366CC, WatchFaceTest.prefs().getInt("color", 0));
        host.draw();
        // The pixel at x 10, y 200 takes the colour's red, green and blue bytes 0x33, 0x66 and
        // 0xCC.
        assertEquals("51,102,204", host.rgb(10, 200));

        // Weather data is sent before the unit so the label has a temperature to show; unit 2 is
        // stored as temperatureType and shown with the Celsius sign.
        peer.send("/WEATHER_DATA", WatchFaceTest.WEATHER.getBytes());
        peer.send("/temperature_unit", "2".getBytes());
        assertEquals(2, WatchFaceTest.prefs().getInt("temperatureType", 0));
        assertEquals("22\u2103", FaceHost.weatherText(host.layer.weather));
    }

    /** Moves the watch, by a time-zone change, to a zone where it is now hour o'clock. */
    private void zone(int hour) {
        // Offset from the current UTC hour to the wanted hour, raised by 24 when it falls below
        // -12; for example, hour 0 at 15:00 UTC gives -15, then 9.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        offset += offset < -12 ? 24 : 0;
        // Etc/GMT ids carry the inverted sign, so offset 9 becomes Etc/GMT-9, nine hours ahead of
        // UTC, where 15:00 UTC is 00:00.
        String id = "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", id));
        PeerDevice.idle();
        timeZone = TimeZone.getTimeZone(id);
    }

    private void assertDrawn(Label label, String pattern) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        // The text is formatted both before and after the draw, and either result is accepted, so
        // a minute rolling over mid-draw does not fail the check.
        String before = format.format(new Date());
        host.draw();
        String text = FaceHost.text(label);
        assertTrue(text, text.equals(before) || text.equals(format.format(new Date())));
    }

    // W3: the watch model query is answered; a Moto 360 at 280 dpi is reported as "Moto 360 2"
    @Test
    @Config(qualifiers = "280dpi")
    public void answersWatchModel() {
        // The query carries no payload; the first reply on /SEND_WATCH_MODEL is the plain
        // Build.MODEL.
        peer.send("/GET_WATCH_MODEL", new byte[0]);
        assertEquals(Build.MODEL, peer.last("/SEND_WATCH_MODEL"));
        ShadowBuild.setModel("moto 360");
        peer.send("/GET_WATCH_MODEL", new byte[0]);
        assertEquals("Moto 360 2", peer.last("/SEND_WATCH_MODEL"));
    }

    // W3: a notification item needs a large icon; its open-on-phone action sends /OPEN_LINK and confirms
    @Test
    public void notificationOpensOnPhone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PutDataMapRequest request = PutDataMapRequest.create("/NOTIFY_MESSAGE");
        DataMap map = request.getDataMap();
        map.putLong("id", 3);
        map.putString("title", "Sale");
        map.putString("action_url", "http://example.com/3");
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
        PeerDevice.idle();
        assertEquals(0, shadowOf(manager).size());

        map.putAsset("large_icon", Asset.createFromBytes(
                getClass().getResourceAsStream("/stubs-large_icon.png").readAllBytes()));
        Wearable.DataApi.putDataItem(null, request.asPutDataRequest());
        PeerDevice.idle();
        Notification n = shadowOf(manager).getNotification(2);
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        Notification.Action action = new Notification.WearableExtender(n).getActions().get(0);
        assertEquals(app.getString(R.string.open_on_phone), action.title);

        // The action's PendingIntent is replayed into the service as a start command, as tapping
        // the action would do.
        service.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 1);
        PeerDevice.idle();
        DataMap link = FaceHost.maps(peer, "/OPEN_LINK").get(0);
        assertEquals(3, link.getLong("id", -1));
        assertEquals("http://example.com/3", link.getString("action_url"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), started.getComponent().getClassName());
    }
}
