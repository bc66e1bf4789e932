/*
 * Exercises the custom-location entry of MainActivity's settings against a StubServer that
 * LocationService's client is pointed at. setUp seeds the saved address with London, opens the
 * settings screen and taps the custom_location row to get its entry dialog. Only then does it
 * register a Sink on the EventBus, so the sink sees only events posted from that point on. Each
 * test types into that dialog and checks the saved preferences, the row summary, the posted
 * AddressChangeEvent and the dialogs or toasts shown.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.renrifen.watchface.lightsense.events.AddressChangeEvent;
import com.renrifen.watchface.lightsense.server.LocationService;
import com.renrifen.watchface.stubs.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditLocationTest {
    private static final String LONDON = "London, England, United Kingdom";
    private final MainActivityTest.Sink sink = new MainActivityTest.Sink();
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private Preference row;
    private AlertDialog entry;

    @Before
    public void setUp() throws Exception {
        // Robolectric quirk: AppCompat's TintResources load framework drawables through the JVM's
        // class loader, so ProgressDialog fails unless a plain context loaded the class first.
        new ProgressBar(RuntimeEnvironment.getApplication());
        server = new StubServer().start();
        StubServer.redirect(LocationService.client, server.getPort());
        // Committed before the activity is built, so the row and later assertions start from
        // London.
        prefs.edit().putString("custom_address", LONDON).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        PeerDevice.idle();
        PreferenceFragment fragment = (PreferenceFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.container);
        row = fragment.findPreference("custom_location");
        // tapRow returns the dialog that tapping the row opens; every test types into it.
        entry = MainActivityTest.tapRow(fragment, row);
        EventBus.getDefault().register(sink);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps the sink from collecting events posted while the activity is
        // torn down.
        EventBus.getDefault().unregister(sink);
        controller.destroy();
        server.stop();
    }

    /**
     * Puts text into the entry dialog's field and returns the field so key events can be sent to
     * it.
     */
    private EditText type(String text) {
        EditText edit = (EditText) entry.findViewById(R.id.edit);
        edit.setText(text);
        return edit;
    }

    @Test // P8
    public void pickedPlaceIsSaved() throws Exception {
        type("o");
        entry.findViewById(R.id.okBtn).performClick();
        // Waits past the progress dialog for the result list, the first showing dialog that is
        // neither the entry nor a ProgressDialog.
        PeerDevice.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != entry && !(d instanceof ProgressDialog) && d.isShowing();
        });
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) pick.findViewById(android.R.id.custom)).getChildAt(0);
        // The stub answer yields four places, with the third one checked beforehand.
        assertEquals(4, list.getCount());
        for (int i = 0; i < 4; i++) {
            RadioButton radio = (RadioButton) list.getAdapter().getView(i, null, list).findViewById(R.id.radio);
            assertEquals(i == 2, radio.isChecked());
        }
        // Picking position 1 saves New York with its woeid, posts the event, updates the row
        // summary and closes both dialogs.
        list.performItemClick(null, 1, 1);
        PeerDevice.idle();
        String address = "New York, New York, United States";
        assertEquals(address, prefs.getString("custom_address", null));
        assertEquals("2459115", prefs.getString("custom_woeid", null));
        assertEquals("2459115", ((AddressChangeEvent) sink.event).getWoeid());
        assertEquals(address, row.getSummary());
        assertFalse(pick.isShowing() || entry.isShowing());
    }

    @Test // P8: empty input does nothing; no match (by Enter, down and up) gives one toast
    public void emptyOrUnknownAddressOnlyWarns() throws Exception {
        type("");
        entry.findViewById(R.id.okBtn).performClick();
        PeerDevice.idle();
        // Empty text opens no dialog, so the entry is still the latest one.
        assertSame(entry, ShadowDialog.getLatestDialog());
        EditText edit = type("Atlantis");
        // Enter is sent as a down and an up event, and only one failure toast results from the
        // pair.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        PeerDevice.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sorry, search failed. Please check your network or address input",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(entry.isShowing());
        // A failed search posts no event and keeps the London address.
        assertNull(sink.event);
        assertEquals(LONDON, prefs.getString("custom_address", null));
    }
}
