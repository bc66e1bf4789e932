/*
 * Checks SettingActivity: its radio group restores and saves temperatureType, and its colour
 * button starts SelectColorActivity for a result whose colour gets stored. The picker is built
 * from the very intent the settings screen started. Its result is then handed back by hand with
 * receiveResult, which closes the loop between the two activities.
 */
package com.renrifen.watchface.lightsense;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    // W4: the radios restore and store temperatureType; the colour circle's pick is stored as color
    @Test
    public void storesUnitAndPickedColour() {
        // A stored 2 must restore as the centigrade radio; clicking fahrenheit then stores 1, and
        // clicking centigrade stores 2 again.
        WatchFaceTest.prefs().edit().putInt("temperatureType", 2).commit();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.temperatureGroup);
        assertEquals(R.id.centigrade, group.getCheckedRadioButtonId());
        activity.findViewById(R.id.fahrenheit).performClick();
        assertEquals(1, WatchFaceTest.prefs().getInt("temperatureType", 0));
        activity.findViewById(R.id.centigrade).performClick();
        assertEquals(2, WatchFaceTest.prefs().getInt("temperatureType", 0));

        activity.findViewById(R.id.selectColor).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With no color stored, the old colour passed to the picker is white.
        assertEquals(Color.WHITE, pick.getIntExtra(SelectColorActivity.OLD_COLOR, 0));
        SelectColorActivity select = Robolectric.buildActivity(SelectColorActivity.class, pick).setup().get();
        ColorPicker picker = select.findViewById(R.id.colorPicker);
        // Setting the colour alone must already leave RESULT_OK and the new colour in the result
        // intent; no button is pressed.
        picker.setColor(0xFF3366CC);
        ShadowActivity result = shadowOf(select);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(activity).receiveResult(pick, result.getResultCode(), result.getResultIntent());
        assertEquals(0xFF3366CC, WatchFaceTest.prefs().getInt("color", 0));
    }
}
