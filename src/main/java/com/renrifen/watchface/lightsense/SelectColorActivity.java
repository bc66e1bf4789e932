/*
 * Color picking screen: it shows a picker linked to saturation/value and opacity bars, shows the
 * caller's previous color in the picker's centre, and returns the current picker color as its
 * result whenever the color changes.
 */
package com.renrifen.watchface.lightsense;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

public class SelectColorActivity extends Activity implements ColorPicker.OnColorChangedListener {

    public static final String NEW_COLOR = "new_color";
    public static final String OLD_COLOR = "old_color";
    private ColorPicker mColorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        mColorPicker = (ColorPicker) findViewById(R.id.colorPicker);
        SVBar svbar = (SVBar) findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
        mColorPicker.addSVBar(svbar);
        mColorPicker.addOpacityBar(opacityBar);
        // White is used when the caller passes no old color.
        int oldColor = getIntent().getIntExtra(OLD_COLOR, Color.WHITE);
        mColorPicker.setOldCenterColor(oldColor);
        mColorPicker.setOnColorChangedListener(this);
    }

    @Override
    public void onColorChanged(int i) {
        // The result is set again on every change, so the last picked color is returned; if the
        // color never changes, no result is set and the activity returns RESULT_CANCELED.
        setResult(RESULT_OK, new Intent().putExtra(NEW_COLOR, mColorPicker.getColor()));
    }


}
