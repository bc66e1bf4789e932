/*
 * Builds a layer from three image sprites, a background and two scale images, added as children in
 * that order; instances come from node(), which calls the protected constructor.
 */
package com.renrifen.watchface.component;

import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Sprite;

public class Background extends Layer {

    public static Background node() {
        return new Background();
    }

    protected Background() {
        Sprite background = Sprite.sprite("background.png");
        Sprite bigScale = Sprite.sprite("big_scale.png");
        Sprite smallScale = Sprite.sprite("small_scale.png");

        addChild(background);
        addChild(bigScale);
        addChild(smallScale);
    }
}
