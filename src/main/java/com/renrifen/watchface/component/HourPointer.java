/*
 * Hour hand sprite. node loads the pointer image through the shared texture manager, and each
 * visit turns the sprite to the current hour and minute before Sprite draws it.
 */
package com.renrifen.watchface.component;

import android.graphics.Canvas;

import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.nodes.Texture2D;
import com.renrifen.watchface.nodes.TextureManager;

import java.util.Calendar;

public class HourPointer extends Sprite {

    public static HourPointer node(String pointerImageName) {
        Texture2D texture = TextureManager.sharedTextureManager().addImage(pointerImageName);
        return new HourPointer(texture);
    }

    protected HourPointer(Texture2D texture) {
        super(texture);
    }

    @Override
    public void visit(Canvas canvas) {
        // Read on every visit, like SecondPointer: 30° per hour plus the minutes' share, e.g.
        // 3:30 → (3 + 30/60)·30 = 105°.
        Calendar calendar = Calendar.getInstance();
        // The % 12 folds HOUR_OF_DAY's 0-23 onto 0-11, so 15:00 and 3:00 give the same 90°, and
        // deg stays in [0, 360).
        float h = calendar.get(Calendar.HOUR_OF_DAY) % 12;
        float m = calendar.get(Calendar.MINUTE);
        float deg = (h + m / 60f) * 30f;
        // The rotation is set before super.visit so the drawing uses this frame's angle.
        setRotation(-deg);
        super.visit(canvas);
    }
}
