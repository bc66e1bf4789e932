package com.renrifen.watchface.lightsense;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Starts the watch face as Wear's system does, and no more: creates WatchFace, its engine and a
 * 400x400 round surface, makes it visible and lets it draw frames, interactive and then ambient.
 * The phone's part is played here: it sends, to the face's DataLayerListenerService, a 24 h format and the weather of San Francisco from
 * the stand-in server. Writes target/watch-start.png and target/watch-start-ambient.png.
 * Run: mvn test -Dtest=WatchStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws Exception {
        WatchFace face = Robolectric.buildService(WatchFace.class).create().get();
        CanvasWatchFaceService.Engine engine = face.onCreateEngine();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400, 400);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(true).build());
        engine.onVisibilityChanged(true);

        StubServer server = new StubServer().start();
        StubServer.redirect(LocationService.client, server.getPort());
        String weather = LocationService.client.newCall(new Request.Builder().url(
                "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20weather.forecast"
                        + "%20where%20woeid%20%3D%202487956&format=json").build())
                .execute().body().string();
        server.stop();
        // Play services runs the face's listener service for the phone's messages.
        Robolectric.buildService(DataLayerListenerService.class).create();
        PeerDevice phone = new PeerDevice();
        phone.send("/hour_format", "2".getBytes());
        phone.send("/WEATHER_DATA", weather.getBytes());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(holder.bitmap, "target/watch-start.png");
        String now = new SimpleDateFormat("HH:mm EEE MMM dd").format(new Date());
        System.out.println("target/watch-start.png shows the face at " + now + ": dial, hour, minute"
                + " and second hands, 24 h time, date (format " + PreferenceManager
                .getDefaultSharedPreferences(face).getInt("date_format", 1) + "), the weather icon"
                + " and temperature of San Francisco, the ring in the stored colour");

        engine.onAmbientModeChanged(true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save(holder.bitmap, "target/watch-start-ambient.png");
        System.out.println("target/watch-start-ambient.png shows ambient mode: dial, hour and minute"
                + " hands and the recoloured centre dot");
        phone.close();
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
