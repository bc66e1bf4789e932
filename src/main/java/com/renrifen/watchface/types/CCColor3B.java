package com.renrifen.watchface.types;

/**
 * An opaque RGB colour, each channel 0-255, used to tint sprites and colour labels.
 */
public class CCColor3B {
    public int r;
    public int g;
    public int b;

    public CCColor3B(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
