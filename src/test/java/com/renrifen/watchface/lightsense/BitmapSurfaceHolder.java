/*
 * Acts as the surface a Wear engine draws on, keeping every frame in one ARGB_8888 bitmap that
 * tests read pixels from; most holder calls do nothing.
 */
package com.renrifen.watchface.lightsense;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/** The Wear host's surface, as a bitmap: each locked canvas is cleared to black first. */
public class BitmapSurfaceHolder implements SurfaceHolder {
    public final Bitmap bitmap;

    public BitmapSurfaceHolder(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Each call wraps the same bitmap in a new Canvas, and the black clear means a pixel read
     * reflects only the latest frame.
     */
    @Override public Canvas lockCanvas() {
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        return canvas;
    }

    /**
     * The dirty rectangle is ignored and the whole bitmap is cleared.
     */
    @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
    /**
     * Nothing to post, as drawing already landed in the bitmap.
     */
    @Override public void unlockCanvasAndPost(Canvas canvas) { }
    @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    @Override public Surface getSurface() { return null; }
    @Override public boolean isCreating() { return false; }
    @Override public void addCallback(Callback callback) { }
    @Override public void removeCallback(Callback callback) { }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { }
    @Override public void setKeepScreenOn(boolean screenOn) { }
}
