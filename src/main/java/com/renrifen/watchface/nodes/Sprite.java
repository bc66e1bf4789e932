package com.renrifen.watchface.nodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

import com.renrifen.watchface.types.CCColor3B;
import com.renrifen.watchface.types.CCRect;

/**
 * Draws a texture, centred on its position by default (anchor 0.5, 0.5). Its colour multiplies the
 * image's colours (white leaves them as they are) and its opacity, 0-255, scales its alpha.
 */
public class Sprite extends Node {
    private Texture2D mTexture;
    private CCColor3B mColor = new CCColor3B(255, 255, 255);
    private int mOpacity = 255;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * The texture of this asset file name, from TextureManager.
     */
    public static Sprite sprite(String fileName) {
        return new Sprite(TextureManager.sharedTextureManager().addImage(fileName));
    }

    public Sprite(Texture2D texture) {
        mTexture = texture;
        setAnchorPoint(0.5f, 0.5f);
    }

    /**
     * The size follows the new texture.
     */
    public void setTexture(Texture2D texture) {
        mTexture = texture;
    }

    public void setColor(CCColor3B color) {
        mColor = color;
    }

    public CCColor3B getColor() {
        return mColor;
    }

    /**
     * Only the low 8 bits are kept, so -1 (the >> 24 of an opaque ARGB colour) is 255.
     */
    public void setOpacity(int opacity) {
        mOpacity = opacity & 0xff;
    }

    public int getOpacity() {
        return mOpacity;
    }

    /**
     * In the parent's units: origin is the top-left corner (position minus anchor times size), size
     * the texture's size. Rotation is not taken into account.
     */
    public CCRect getBoundingBox() {
        float w = getContentWidth();
        float h = getContentHeight();
        return CCRect.make(getPositionX() - getAnchorX() * w, getPositionY() - getAnchorY() * h, w, h);
    }

    @Override
    protected float getContentWidth() {
        return mTexture.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return mTexture.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setColorFilter(new LightingColorFilter(Color.rgb(mColor.r, mColor.g, mColor.b), 0));
        mPaint.setAlpha(mOpacity);
        canvas.drawBitmap(mTexture.getBitmap(), 0, 0, mPaint);
        super.draw(canvas);
    }
}
