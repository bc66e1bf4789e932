/*
 * Runs the phone app end to end under Robolectric with native drawing on a fixed screen size. It
 * starts the local server and a watch peer, and launches MainActivity. It then runs
 * LocationService with the very intent the activity started and feeds it a network fix. After
 * waiting for weather to reach the watch, it draws the window to a PNG and prints the settings,
 * the grid size, two text views and the stored place.
 */
package com.renrifen.watchface.lightsense;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the phone app as its user does: the launcher opens MainActivity, which starts
 * LocationService. The stand-in weather/place server is up and the device reports a network fix
 * near San Francisco. Writes target/phone-start.png. Run: mvn test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-hdpi")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer().start();
        // Must come before the service runs, or its requests would go to the real hosts.
        StubServer.redirect(LocationService.client, server.getPort());
        PeerDevice watch = new PeerDevice();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedService returns the intent MainActivity passed to startService;
        // startCommand(0, 1) then calls onStartCommand with flags 0 and start id 1, as the system
        // would.
        Robolectric.buildService(LocationService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.77);
        fix.setLongitude(-122.42);
        shadowOf(LocationService.mLocationManager).simulateLocation(fix);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Waits until the watch holds any weather payload; the length() call at the end relies on
        // it not being null.
        PeerDevice.waitFor(() -> watch.last("/WEATHER_DATA") != null);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image follows the
        // w411dp-h860dp-hdpi qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/phone-start.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("target/phone-start.png shows MainActivity:");
        // The fragment in R.id.container must be a PreferenceFragment, or this cast throws.
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container)).getPreferenceScreen();
        // Lists only the screen's top-level preferences; a category prints its own title, not its
        // children.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println("  setting: " + preference.getTitle() + " | " + preference.getSummary());
        }
        System.out.println("  grid of " + ((GridView) activity.findViewById(R.id.gv)).getCount()
                + " other faces");
        System.out.println("  " + ((TextView) activity.findViewById(R.id.email)).getText());
        System.out.println("  " + ((TextView) activity.findViewById(R.id.rateUs)).getText());
        System.out.println("LocationService: woeid " + sp.getString("woeid", "") + " ("
                + sp.getString("current_address", "") + "); the watch got /WEATHER_DATA "
                + watch.last("/WEATHER_DATA").length() + " bytes");
        watch.close();
        server.stop();
    }
}
