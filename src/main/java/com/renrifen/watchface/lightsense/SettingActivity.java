/*
 * Lets the user pick the temperature unit and the ring color, saving both in the default shared
 * preferences under "temperatureType" and "color" and logging each choice as an analytics event.
 * onCreate reads the stored values to set the radio group and the color circle, then installs
 * listeners. Tapping the circle opens SelectColorActivity with request code 1000, and
 * onActivityResult stores the returned color and repaints the circle.
 */
package com.renrifen.watchface.lightsense;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.CircledImageView;
import android.view.View;
import android.widget.RadioGroup;

public class SettingActivity extends Activity {
    /**
     * One editor, made in onCreate, serves both listeners and onActivityResult; every write
     * through it is committed synchronously.
     */
    private SharedPreferences.Editor mEditor;

    private CircledImageView colorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        mEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();


        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        final RadioGroup temperature = (RadioGroup) findViewById(R.id.temperatureGroup);
        // 1 means Fahrenheit and 2 Celsius, defaulting to 1; any other stored value leaves neither
        // button checked.
        int type = sp.getInt("temperatureType", 1);
        switch (type) {
            case 1:
                temperature.check(R.id.fahrenheit);
                break;

            case 2:
                temperature.check(R.id.centigrade);
                break;
        }

        temperature.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fahrenheit) {
                    GlobalWearApiHelper.getInstance(SettingActivity.this).sendEvent("Setting", "Temperature", "Fahrenheit");
                    mEditor.putInt("temperatureType", 1).commit();
                } else {
                    GlobalWearApiHelper.getInstance(SettingActivity.this).sendEvent("Setting", "Temperature", "Celsius");
                    mEditor.putInt("temperatureType", 2).commit();
                }
            }
        });

        // The default is opaque white, 0xFFFFFFFF.
        final int savedColor = sp.getInt("color", Color.parseColor("#ffffff"));
        colorView = (CircledImageView) findViewById(R.id.selectColor);
        colorView.setCircleColor(savedColor);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SelectColorActivity.class);
                // The preference is reread on each click so the picker gets the latest saved color
                // rather than the one read in onCreate.
                intent.putExtra("old_color", sp.getInt("color", savedColor));
                startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // Falls back to 0 if the picker sends no "new_color" extra; the value is logged as
            // hex, such as 0xFF336699, and stored unchanged.
            int color = data.getIntExtra("new_color", 0);
            GlobalWearApiHelper.getInstance(SettingActivity.this).sendEvent("Setting", "Color", String.format("0x%X", color));

            mEditor.putInt("color", color);
            mEditor.commit();

            colorView.setCircleColor(color);
        }
    }
}
