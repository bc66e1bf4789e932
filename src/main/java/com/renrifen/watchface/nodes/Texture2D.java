/*
 * Wraps one decoded Bitmap for sprites to draw; width and height are read from the bitmap on each
 * call rather than stored.
 */
package com.renrifen.watchface.nodes;

import android.graphics.Bitmap;

/**
 * An image that sprites draw.
 */
public class Texture2D {
    private final Bitmap mBitmap;

    public Texture2D(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }
}
