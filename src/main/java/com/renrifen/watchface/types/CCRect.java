/*
 * Pairs an immutable Origin with an immutable Size; Director reads them to scale and shift the
 * game area, and Sprite builds one as its bounding box.
 */
package com.renrifen.watchface.types;

/**
 * A rectangle in game units: origin is its top-left corner (Canvas-style, y grows downwards) and
 * size its width and height.
 */
public class CCRect {
    public final Origin origin;
    public final Size size;

    public static CCRect make(float x, float y, float w, float h) {
        return new CCRect(x, y, w, h);
    }

    /**
     * Each rectangle builds its own Origin and Size, and the final fields keep them from being
     * replaced later.
     */
    public CCRect(float x, float y, float w, float h) {
        origin = new Origin(x, y);
        size = new Size(w, h);
    }

    public static class Origin {
        private final float mX;
        private final float mY;

        public Origin(float x, float y) {
            mX = x;
            mY = y;
        }

        public float getX() {
            return mX;
        }

        public float getY() {
            return mY;
        }
    }

    public static class Size {
        private final float mWidth;
        private final float mHeight;

        public Size(float width, float height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Director divides the window width by the game width read here, so a game width of 0
         * makes that float scale infinite.
         */
        public float getWidth() {
            return mWidth;
        }

        public float getHeight() {
            return mHeight;
        }
    }
}
