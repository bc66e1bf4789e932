/*
 * Draws a Scene of real components through Director onto an 800x800 bitmap and checks pixels. The
 * game area is 400 wide and the window 800, so Director scales by 2 and game point (x, y) lands on
 * pixel (2x, 2y); for example, the WeatherWidget at 40,40 is read at pixel 80,80.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.*;

import android.content.Context;

import com.renrifen.watchface.component.Background;
import com.renrifen.watchface.component.SecondPointer;
import com.renrifen.watchface.component.WeatherWidget;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Scene;
import com.renrifen.watchface.types.CCRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    private final BitmapSurfaceHolder surface = new BitmapSurfaceHolder(800, 800);

    // L1: Background, WeatherWidget (°F/°C) and SecondPointer draw their art, the 400 game area scaled to 800
    @Test
    public void componentsDrawScaled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Director director = Director.sharedDirector();
        // TextureManager loads component images through this shared context.
        director.mContext = context;
        Scene scene = Scene.node();
        Background background = Background.node();
        background.setPosition(200, 200);
        scene.addChild(background);
        WeatherWidget weather = WeatherWidget.node();
        weather.setPosition(40, 40);
        scene.addChild(weather);
        SecondPointer second = SecondPointer.node("second.png");
        second.setAnchorPoint(0.9738562f, 0.99310344f);
        second.setPosition(200, 200);
        scene.addChild(second);
        director.setGameSize(CCRect.make(0, 0, 400, 400));
        director.setWinSize(CCRect.make(0, 0, 800, 800));
        director.runWithScene(scene);

        draw();
        // Pixel 80,80 is grey before any weather data and shows other colours once the data is
        // set.
        assertEquals("158,158,158", rgb(80, 80));
        weather.setTemperatureType(2);
        // The same parsed data shows as 22 with the Celsius sign under type 2 and as 72 with the
        // Fahrenheit sign under type 1.
        weather.updateWeatherData(Utils.parseTemperature(context, WatchFaceTest.WEATHER, true));
        assertEquals("22\u2103", FaceHost.weatherText(weather));
        weather.setTemperatureType(1);
        assertEquals("72\u2109", FaceHost.weatherText(weather));

        long before = System.currentTimeMillis();
        draw();
        // The second hand's angle, at 6 degrees per second, taken from the midpoint of the times
        // around the draw; for example, 15 s past the minute gives 90 degrees and pixel 480,400.
        double deg = Math.toRadians((before + System.currentTimeMillis()) / 2 % 60000 / 1000.0 * 6);
        assertEquals("120,144,156", rgb(80, 80));
        // These three pixels lie on the centre row, left of centre, at game x 44, 29 and 54.
        assertEquals("24,40,56", rgb(400 - 312, 400));
        assertEquals("184,196,208", rgb(400 - 342, 400));
        assertEquals("106,122,138", rgb(400 - 292, 400));
        assertEquals("255,60,60", rgb(400 + 80 * Math.sin(deg), 400 - 80 * Math.cos(deg)));
    }

    private void draw() {
        Director.sharedDirector().onDraw(surface.lockCanvas());
    }

    private String rgb(double x, double y) {
        return FaceHost.rgb(surface.bitmap, x, y);
    }
}
