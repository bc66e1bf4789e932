/*
 * Covers Utils helpers and the mapping from UpdateFrequencyEvent values to periods.
 * parseTemperature is fed JSON from weather(), which varies only the condition code. The resulting
 * icon is compared pixel by pixel with asset bitmaps, which is why native graphics mode is on.
 * fetchWOEIDS runs against a StubServer that LocationService.client is redirected to, and is
 * checked with one match, several matches, none, and the server stopped.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrifen.watchface.lightsense.events.UpdateFrequencyEvent;
import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    /**
     * Minimal weather response with one forecast entry, in which only the condition code changes
     * between calls.
     */
    private static String weather(String code) {
        return "{\"query\":{\"count\":1,\"results\":{\"channel\":{\"location\":{\"city\":\"Oslo\"},"
                + "\"wind\":{\"speed\":\"9\",\"direction\":\"270\"},\"item\":{\"condition\":{\"code\":\""
                + code + "\",\"temp\":\"64\",\"text\":\"T\"},\"forecast\":[{\"high\":\"66\",\"low\":\"54\"}]}}}}}";
    }

    /**
     * Decodes the expected asset and compares it with sameAs, which checks size, configuration and
     * every pixel.
     */
    private static boolean icon(String json, boolean isDay, String asset) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap expected = BitmapFactory.decodeStream(context.getAssets().open(asset));
        return Utils.parseTemperature(context, json, isDay).weatherIcon.sameAs(expected);
    }

    // bad input gives null; the icon follows the code, day or night, and an unknown code gets the default
    @Test
    public void parseTemperature() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Utils.parseTemperature(context, "", true));
        // A response with count 0 and null results must also give null.
        assertNull(Utils.parseTemperature(context, "{\"query\":{\"count\":0,\"results\":null}}", true));
        WeatherData data = Utils.parseTemperature(context, weather("32"), true);
        // Temperatures come back as floats: temp 64 comes from the condition, min 54 from the
        // forecast low and max 66 from the forecast high.
        assertEquals("Oslo 64.0 54.0 66.0", data.cityName + " " + data.temp + " " + data.minTemp + " " + data.maxTemp);
        // Code 99 has no mapping and falls back to the default icon, while code 32 picks the clear
        // day or clear night icon according to isDay.
        assertTrue(icon(weather("99"), true, "ic_default_weather.png"));
        assertTrue(icon(weather("32"), true, "ic_weather_clear_day.png"));
        assertTrue(icon(weather("32"), false, "ic_weather_clear_night.png"));
    }

    // one place (object), many (array), none, and no server
    @Test
    public void fetchWoeids() throws Exception {
        StubServer server = new StubServer().start();
        StubServer.redirect(LocationService.client, server.getPort());
        List<Utils.LocationItem> one = Utils.fetchWOEIDS("London");
        assertEquals(1, one.size());
        assertEquals("44418", one.get(0).woeid);
        assertEquals("London, England, United Kingdom", one.get(0).address);
        // A query matching several places must return each of them in order; the fourth has woeid
        // 1118370.
        List<Utils.LocationItem> many = Utils.fetchWOEIDS("o");
        assertEquals(4, many.size());
        assertEquals("1118370", many.get(3).woeid);
        assertTrue(Utils.fetchWOEIDS("Atlantis").isEmpty());
        server.stop();
        // With the server stopped, the call must return an empty list rather than throw.
        assertTrue(Utils.fetchWOEIDS("London").isEmpty());
    }

    // update_weather_frequency value to period: 15, 30, 60, 120, 180 min; unknown gives 15 min
    @Test
    public void updateFrequencyMapping() {
        String[] values = {"1", "2", "3", "4", "5", "9"};
        int[] minutes = {15, 30, 60, 120, 180, 15};
        for (int i = 0; i < values.length; i++) {
            // Periods are in milliseconds: value "4" gives 120 × 60000 = 7,200,000, and the
            // unknown "9" falls back to 15 × 60000 = 900,000.
            assertEquals(minutes[i] * 60000, new UpdateFrequencyEvent(values[i]).getUpdateFrequency());
        }
    }
}
