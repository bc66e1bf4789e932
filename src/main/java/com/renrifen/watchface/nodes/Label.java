package com.renrifen.watchface.nodes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.renrifen.watchface.types.CCColor3B;

/**
 * One line of text, centred on its position by default (anchor 0.5, 0.5). Its content box is the
 * measured text width by the font's height (descent minus ascent), the baseline at the ascent.
 */
public class Label extends Node {
    private String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * font "default" is Typeface.DEFAULT, any other name the system family of that name; size is
     * the text size in game units. The text is white until setColor.
     */
    public static Label label(String text, String font, float size) {
        return new Label(text, font, size);
    }

    protected Label(String text, String font, float size) {
        mText = text;
        mPaint.setTypeface("default".equals(font) ? Typeface.DEFAULT : Typeface.create(font, Typeface.NORMAL));
        mPaint.setTextSize(size);
        mPaint.setColor(Color.WHITE);
        setAnchorPoint(0.5f, 0.5f);
    }

    public void setString(String text) {
        mText = text;
    }

    public void setColor(CCColor3B color) {
        mPaint.setColor(Color.rgb(color.r, color.g, color.b));
    }

    /**
     * The measured width of the current text.
     */
    public float getWidth() {
        return mPaint.measureText(mText);
    }

    @Override
    protected float getContentWidth() {
        return getWidth();
    }

    @Override
    protected float getContentHeight() {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawText(mText, 0, -mPaint.getFontMetrics().ascent, mPaint);
        super.draw(canvas);
    }
}
