/*
 * A colour setting backed by an int. onClick inflates the picker layout, links the
 * saturation/value and opacity bars, and seeds the picker with the stored colour. The dialog's OK
 * button passes the choice through the change listener before it saves anything, while Cancel
 * closes the dialog and keeps the stored value.
 */
package com.renrifen.watchface.lightsense.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.renrifen.watchface.lightsense.R;

/**
 * Preference that stores an int colour. A click opens the colour picker in a dialog; OK hands the
 * new colour (an Integer) to the change listener and saves it only when the listener accepts.
 */
public class ColorPreference extends Preference {

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // Inflated without a parent, because the dialog hosts the view.
        View view = View.inflate(getContext(), R.layout.activity_select_color, null);
        final ColorPicker colorPicker = (ColorPicker) view.findViewById(R.id.colorPicker);
        // Linking the bars here makes their changes feed the picker's colour.
        colorPicker.addSVBar((SVBar) view.findViewById(R.id.svbar));
        colorPicker.addOpacityBar((OpacityBar) view.findViewById(R.id.opacitybar));
        // White is used when no colour has been stored yet.
        int oldColor = getPersistedInt(Color.WHITE);
        colorPicker.setColor(oldColor);
        // The old centre colour shows the stored value next to the new one for comparison.
        colorPicker.setOldCenterColor(oldColor);

        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getColor includes the alpha set on the opacity bar.
                        int newColor = colorPicker.getColor();
                        // callChangeListener returns true when no listener is set, so the colour
                        // is saved then too.
                        if (callChangeListener(newColor)) {
                            persistInt(newColor);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
