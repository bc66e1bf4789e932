/*
 * Checks, under Robolectric, that SettingFragment forwards preference edits to the watch peer only
 * while its activity is resumed, and that AboutFragment loads its page, stops its spinner and logs
 * only Play store links. Each test gets a fresh instance, so the activity built at field init and
 * the PeerDevice are per test. host() attaches a fragment synchronously before any assertion, and
 * tearDown destroys the activity before closing the peer.
 */
package com.renrifen.watchface.lightsense.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.renrifen.watchface.lightsense.PeerDevice;
import com.renrifen.watchface.lightsense.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * setup() takes the activity through create, start and resume, so a fragment added by host()
     * is resumed at once and its listeners are live.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private final PeerDevice peer = new PeerDevice();

    private void host(Fragment fragment) {
        // commitNow attaches the fragment before returning, so findPreference and findViewById
        // work on the next lines; idle() then lets queued work run before the test reads
        // peer.last.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        PeerDevice.idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
        peer.close();
    }

    @Test // P12: changes reach the watch only while the screen is resumed
    public void settingChangesReachWatchWhileResumed() {
        SettingFragment fragment = new SettingFragment();
        host(fragment);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit() returns only after the write, so the idle that follows runs after the change is
        // stored.
        prefs.edit().putString("hour_format", "2").putInt("color", Color.GREEN).commit();
        PeerDevice.idle();
        assertEquals("2", peer.last("/hour_format"));
        // The stored value "2" is shown by its label, so the summary reads "24 hour" and not the
        // raw value.
        assertEquals("24 hour", fragment.findPreference("hour_format").getSummary());
        assertEquals(String.valueOf(Color.GREEN), peer.last("/color"));
        // After pause the edit to "1" is stored, but the watch must still show "2", which proves
        // nothing is sent while paused.
        controller.pause();
        prefs.edit().putString("hour_format", "1").commit();
        PeerDevice.idle();
        assertEquals("2", peer.last("/hour_format"));
    }

    @Test // P12: about page loads over https, its spinner stops when loaded; only Play links are logged, and they load in place
    public void aboutPageLogsPlayLinks() {
        host(new AboutFragment());
        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals("https://about-page.example/webview/app/about.php?appid=" + activity.getPackageName(),
                shadowOf(web).getLastLoadedUrl());
        // Reports 100 percent loaded; the two-second idle lets any delayed work that stops the
        // SwipeRefreshLayout run before its state is checked.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        // false means the WebView loads the Play link itself, in place.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://play.google.com/store/apps/details?id=com.example.face"));
        // Uses the same path on another host, so the log check below shows that logging depends on
        // the Play host and not on the path.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/store/apps/details?id=com.example.other");
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits.contains("label=com.example.face"));
        assertFalse(hits.contains("com.example.other"));
    }
}
