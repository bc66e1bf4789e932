/*
 * Minute hand sprite. node loads the pointer image through the shared texture manager, and each
 * visit turns the sprite to the current minute and second before Sprite draws it.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;

import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;

import java.util.Calendar;

public class MinutePointer extends Sprite {

    public static MinutePointer node(String pointerImageName) {
        Texture2D texture = TextureManager.sharedTextureManager().addImage(pointerImageName);
        return new MinutePointer(texture);
    }

    protected MinutePointer(Texture2D texture) {
        super(texture);
    }

    @Override
    public void visit(Canvas canvas) {
        // Read on every visit, like SecondPointer: 6° per minute plus the seconds' share, e.g.
        // 15 min 30 s → (15 + 30/60)·6 = 93°.
        Calendar calendar = Calendar.getInstance();
        float m = calendar.get(Calendar.MINUTE);
        float s = calendar.get(Calendar.SECOND);
        // Seconds make the hand creep between marks: at 59 s they add 5.9°, so the hand nearly
        // reaches the next minute; deg stays in [0, 360).
        float deg = (m + s / 60f) * 6f;
        // The rotation is set before super.visit so the drawing uses this frame's angle.
        setRotation(-deg);
        super.visit(canvas);
    }
}
