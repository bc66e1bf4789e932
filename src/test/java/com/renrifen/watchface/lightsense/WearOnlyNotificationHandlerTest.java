/*
 * Tests WearOnlyNotificationHandler, which fetches a notification from a server and keeps it as
 * JSON in a file on external storage. Once the notification is due, the handler pushes it to the
 * watch as a /NOTIFY_MESSAGE data item. The Watch service records every DataMap put on that path.
 * setUp deletes the stored file, redirects LocationService.client to a StubServer and runs
 * AsyncTasks inline, so handle() finishes within the call. store() writes the local file directly
 * and stored() reads it back, so a test can set up an existing local copy before the handler
 * compares it with the server's.
 */
package com.renrifen.watchface.lightsense;

import static com.renrifen.watchface.lightsense.WearOnlyNotificationHandler.COM_RENRIFEN_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.WearableListenerService;
import com.renrifen.watchface.lightsense.WearOnlyNotificationHandler.WearOnlyNotification;
import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearOnlyNotificationHandlerTest {
    /** Plays the watch: records the DataMaps put on /NOTIFY_MESSAGE. */
    public static class Watch extends WearableListenerService {
        /**
         * Static so the test can read what the service saw; cleared in setUp because it outlives
         * each test.
         */
        static final List<DataMap> maps = new ArrayList<>();

        @Override
        public void onDataChanged(DataEventBuffer events) {
            for (DataEvent event : events) {
                if (event.getDataItem().getUri().getPath().equals("/NOTIFY_MESSAGE")) {
                    maps.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                }
            }
        }
    }

    private Context context;
    private StubServer server;
    private ServiceController<Watch> watch;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts each test with no local copy, so the first handle() sees only the server's
        // notification.
        new File(Environment.getExternalStorageDirectory(), COM_RENRIFEN_NOTIFICATION).delete();
        server = new StubServer().start();
        StubServer.redirect(LocationService.client, server.getPort());
        Watch.maps.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // handle's task runs inline
        // The Watch service is created so it can receive the data items the handler puts.
        watch = Robolectric.buildService(Watch.class).create();
    }

    @After
    public void tearDown() {
        watch.destroy();
        // keepsNewerCopy stops the server itself and sets the field to null, so here it is only
        // stopped when still set.
        if (server != null) {
            server.stop();
        }
    }

    private static WearOnlyNotification stored() {
        return WearOnlyNotificationHandler.loadLocalNotification();
    }

    /**
     * Writes a local copy with the given id and sent flag and a large icon path, so the copy
     * counts as having its icon stored.
     */
    private static void store(long id, boolean notified) {
        WearOnlyNotificationHandler.writeNotificationJsonToSDCard(
                "{\"id\":" + id + ",\"is_notified\":" + notified + ",\"large_icon_file\":\"target/f\"}");
    }

    /**
     * Builds an in-memory notification for the shouldNotify checks without touching the file.
     */
    private static WearOnlyNotification notification(boolean notified, String icon, String start) {
        WearOnlyNotification n = new WearOnlyNotification();
        n.is_notified = notified;
        n.large_icon_file = icon;
        n.start_time = start;
        return n;
    }

    /**
     * The listener does nothing; the tests only need a helper to pass to handle().
     */
    private WearableAPIHelper helper() {
        return new WearableAPIHelper(context, new WearableAPIHelper.WearableAPIHelperListener() {
            public void onWearableAPIConnected(GoogleApiClient apiClient) {}
            public void onWearableAPIConnectionSuspended(int cause) {}
            public void onWearableAPIConnectionFailed(ConnectionResult result) {}
        });
    }

    // P13: a first run stores the server's notification and its icon, the next pushes it to the watch once
    @Test
    public void handleStoresThenPushes() throws Exception {
        WearableAPIHelper helper = helper();
        // First run: there is no local copy, so the server's notification and icon are saved but
        // nothing is pushed yet.
        WearOnlyNotificationHandler.handle(context, helper);
        PeerDevice.idle();
        assertTrue(Watch.maps.isEmpty());

        // Second run finds the stored copy due, pushes it and marks it notified in the file.
        WearOnlyNotificationHandler.handle(context, helper);
        PeerDevice.idle();
        assertEquals(1, Watch.maps.size());
        assertTrue(stored().is_notified);
        DataMap map = Watch.maps.get(0);
        // The id 3 and the title come from the stub server; the icon asset must decode to a bitmap
        // 48 pixels high.
        assertEquals(3, map.getLong("id", 0));
        assertEquals("A new watch face is out", map.getString("title"));
        byte[] icon = map.getAsset("large_icon").getData();
        assertEquals(48, BitmapFactory.decodeByteArray(icon, 0, icon.length).getHeight());
    }

    // the copy with the higher id is kept in the file; a missing remote or local copy never wins
    @Test
    public void keepsNewerCopy() {
        // Local id 5 beats the server's id 3, so the local copy is returned. Local id 1 loses, so
        // the server's id 3 is returned and written to the file.
        store(5, false);
        assertEquals(5, WearOnlyNotificationHandler.saveRemoteNotification(context).id);
        store(1, false);
        assertEquals(3, WearOnlyNotificationHandler.saveRemoteNotification(context).id);
        assertEquals(3, stored().id);
        // With equal ids (3 and 3), the local copy keeps is_notified true, both in the result and
        // in the file.
        store(3, true);
        assertTrue(WearOnlyNotificationHandler.saveRemoteNotification(context).is_notified);
        assertTrue(stored().is_notified);

        // With the server down, the local copy is returned as it is; with neither copy, the result
        // is null.
        server.stop();
        server = null;
        store(1, false);
        assertEquals(1, WearOnlyNotificationHandler.saveRemoteNotification(context).id);
        new File(Environment.getExternalStorageDirectory(), COM_RENRIFEN_NOTIFICATION).delete();
        assertNull(WearOnlyNotificationHandler.saveRemoteNotification(context));
    }

    // start_time is read as hours then minutes: due since yesterday 12:48 is pushed once, tomorrow 00:05 is not
    @Test
    public void pushesWhenStartTimeIsPast() {
        WearableAPIHelper helper = helper();
        // The pattern ends in a space so a time can be appended to the date.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ", Locale.US);
        long now = System.currentTimeMillis();
        // Due since yesterday 12:48, so two handle() calls must push it only once, because the
        // first marks it notified.
        WearOnlyNotificationHandler.writeNotificationJsonToSDCard("{\"id\":5,\"large_icon_file\":\"target/f\",\"start_time\":\""
                + day.format(new Date(now - 86400000L)) + "12:48:00\"}");
        WearOnlyNotificationHandler.handle(context, helper);
        WearOnlyNotificationHandler.handle(context, helper);
        PeerDevice.idle();
        assertEquals(1, Watch.maps.size());
        assertEquals(5, Watch.maps.get(0).getLong("id", 0));

        // Tomorrow at 00:05 is not yet due, so nothing more is pushed and the file keeps
        // is_notified false.
        WearOnlyNotificationHandler.writeNotificationJsonToSDCard("{\"id\":6,\"large_icon_file\":\"target/f\",\"start_time\":\""
                + day.format(new Date(now + 86400000L)) + "00:05:00\"}");
        WearOnlyNotificationHandler.handle(context, helper);
        PeerDevice.idle();
        assertEquals(1, Watch.maps.size());
        assertFalse(stored().is_notified);
    }

    // due only when not yet sent, its large icon is stored and start_time is past and readable
    @Test
    public void shouldNotifyRules() {
        // Each false case changes one field from the due case: already sent, no icon, a start in
        // the future, or an unreadable start.
        assertTrue(notification(false, "f", "2016-03-01 00:00:00").shouldNotify());
        assertFalse(notification(true, "f", "2016-03-01 00:00:00").shouldNotify());
        assertFalse(notification(false, null, "2016-03-01 00:00:00").shouldNotify());
        assertFalse(notification(false, "f", "2999-03-01 00:00:00").shouldNotify());
        assertFalse(notification(false, "f", "soon").shouldNotify());
    }
}
