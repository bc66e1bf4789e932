/*
 * A sprite that turns to show the current second: each visit reads the clock, turns seconds and
 * milliseconds into an angle, sets it as the rotation and then runs the normal sprite drawing.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;

import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;
import com.renrifen.watchface.types.CCMacros;

import java.util.Calendar;

public class SecondPointer extends Sprite {

    public static SecondPointer node(String pointerImageName) {
        Texture2D texture = TextureManager.sharedTextureManager().addImage(pointerImageName);
        return new SecondPointer(texture);
    }

    protected SecondPointer(Texture2D texture) {
        super(texture);
    }

    @Override
    public void visit(Canvas canvas) {
        Calendar calendar = Calendar.getInstance();
        float ms = calendar.get(Calendar.MILLISECOND);
        float s = calendar.get(Calendar.SECOND);
        // s/30·π radians is 6° per second, e.g. 15 s → π/2 → 90°.
        float secondDeg = CCMacros.CC_RADIANS_TO_DEGREES(s / 30f * (float) Math.PI);
        // Milliseconds add a fraction of the 6° step, so the hand sweeps instead of jumping; e.g.
        // 15 s 500 ms gives 90 + 3 = 93°.
        float deg = secondDeg + ms / 1000f * 6f;
        setRotation(-deg);
        super.visit(canvas);
    }
}
