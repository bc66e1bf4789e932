/*
 * Builds a WatchFace service, takes its engine and feeds it the lifecycle calls a Wear host makes,
 * then lets tests draw frames, read pixels and read private fields by reflection. The face's
 * WatchLayer, the label texts and the weather label are all reached through field().
 */
package com.renrifen.watchface.lightsense;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.renrifen.watchface.component.WeatherWidget;
import com.renrifen.watchface.nodes.Label;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Hosts a WatchFace as the Wear system does, on a 400x400 bitmap surface. */
class FaceHost {
    final BitmapSurfaceHolder holder = new BitmapSurfaceHolder(400, 400);
    final WatchFace face;
    final CanvasWatchFaceService.Engine engine;
    final WatchLayer layer;

    FaceHost(Class<? extends WatchFace> type) throws Exception {
        // The engine gets create, surface created, a 400x400 RGBA_8888 surface change, empty
        // insets and visibility in that order before the layer is read.
        face = Robolectric.buildService(type).create().get();
        engine = face.onCreateEngine();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400);
        engine.onApplyWindowInsets(new WindowInsets.Builder().build());
        engine.onVisibilityChanged(true);
        PeerDevice.idle();
        layer = (WatchLayer) field(face, WatchFace.class, "watchLayer");
    }

    void draw() {
        // Clears the bitmap to black, then has the engine draw over the full 400x400 frame.
        engine.onDraw(holder.lockCanvas(), holder.getSurfaceFrame());
    }

    /** The pixel of the last frame as "r,g,b". */
    String rgb(double x, double y) {
        return rgb(holder.bitmap, x, y);
    }

    static String rgb(Bitmap bitmap, double x, double y) {
        // Coordinates are truncated to whole pixels; for example, 88.9 reads pixel 88.
        int c = bitmap.getPixel((int) x, (int) y);
        return Color.red(c) + "," + Color.green(c) + "," + Color.blue(c);
    }

    /** The pixel r units from the dial centre towards the clock angle deg (0 = 12 o'clock). */
    String rgbAt(double deg, double r) {
        // For example, deg 90 and r 100 read pixel 300,200, while deg 0 reads straight up from
        // 200,200.
        double a = Math.toRadians(deg);
        return rgb(200 + r * Math.sin(a), 200 - r * Math.cos(a));
    }

    void close() {
        engine.onDestroy();
        face.onDestroy();
    }

    static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField searches only c itself, so c must be the declaring class, for example
        // WatchFace for a subclass instance.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(Label label) throws Exception {
        return (String) field(label, Label.class, "mText");
    }

    static String weatherText(WeatherWidget weather) throws Exception {
        return text((Label) field(weather, WeatherWidget.class, "mLabel"));
    }

    /** The DataMaps the peer got on path, in order. */
    static List<DataMap> maps(PeerDevice peer, String path) {
        List<DataMap> maps = new ArrayList<>();
        // Returns an empty list when nothing arrived on path.
        for (MessageEvent event : peer.received) {
            if (event.getPath().equals(path)) {
                maps.add(DataMap.fromByteArray(event.getData()));
            }
        }
        return maps;
    }
}
