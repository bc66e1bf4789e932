/*
 * Builds the face's node tree of sprites, labels, weather widget and hands, all centered on the
 * 400x400 scene, and refreshes the text on each draw. draw reads the director's current time and
 * writes the digital time, AM/PM marker and date string according to the formats WatchFace sets,
 * then lets the base Layer draw the children. Fields are package-visible so WatchFace can tint,
 * hide and feed them directly.
 */
package com.renrifen.watchface.lightsense;

import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.component.HourPointer;
import com.renrifen.watchface.component.MinutePointer;
import com.renrifen.watchface.component.SecondPointer;
import com.renrifen.watchface.component.WeatherWidget;
import com.renrifen.watchface.layers.Layer;
import com.renrifen.watchface.nodes.Director;
import com.renrifen.watchface.nodes.Label;
import com.renrifen.watchface.nodes.Sprite;
import com.renrifen.watchface.types.CCColor3B;

public class WatchLayer extends Layer {
    Sprite background = Sprite.sprite("background.png");
    Sprite circle;
    Sprite scale;

    WeatherWidget weather;
    Label time;
    Label am;
    Label week;
    HourPointer hour;
    MinutePointer minute;
    SecondPointer second;
    Sprite center;

    /**
     * 1 selects 12-hour time with an AM/PM marker; any other value, including the initial 0, gives
     * 24-hour time and a blank marker.
     */
    private int timeType;
    /**
     * Values 1 to 4 each pick an order of month, day and weekday; any other value leaves the date
     * text as it was.
     */
    private int dateType;

    public static WatchLayer node() {
        return new WatchLayer();
    }

    protected WatchLayer() {
        background.setPosition(200, 200);
        addChild(background);

        circle = Sprite.sprite("circle.png");
        circle.setPosition(200, 200);
        addChild(circle);

        scale = Sprite.sprite("scale.png");
        scale.setPosition(200, 200);
        addChild(scale);

        weather = WeatherWidget.node();
        weather.setPosition(140, 240);
        addChild(weather);

        time = Label.label(" ", "default", 32);
        time.setColor(new CCColor3B(222, 250, 252));
        time.setPosition(252.5f, 129);
        addChild(time);

        am = Label.label(" AM ", "default", 16);
        am.setColor(new CCColor3B(222, 250, 252));
        // No position is set here; draw places it each frame from the time label's width.
        addChild(am);


        week = Label.label(" ", "default", 18);
        week.setColor(new CCColor3B(222, 250, 252));
        week.setPosition(254.5f, 161);
        addChild(week);

        hour = HourPointer.node("hour.png");
        hour.setPosition(200, 200);
        addChild(hour);

        minute = MinutePointer.node("minute.png");
        minute.setPosition(200, 200);
        addChild(minute);

        second = SecondPointer.node("second.png");
        second.setAnchorPoint(0.9738562f, 0.99310344f);
        second.setPosition(200, 200);
        addChild(second);

        center = Sprite.sprite("center_point.png");
        center.setPosition(200, 200);
        addChild(center);
    }

    public void setTimeFormat(int format) {
        timeType = format;
    }

    public void setDateFormat(int format) {
        dateType = format;
    }

    @Override
    public void draw(Canvas canvas) {
        Time currTime = Director.sharedDirector().getCurrentTime();

        String str;
        if (timeType == 1) {
            // Zero-padded 12-hour clock, so 14:05 shows " 02:05 " with " PM ".
            str = currTime.format(" %I:%M ");

            if (currTime.hour >= 12) {
                am.setString(" PM ");
            } else {
                am.setString(" AM ");
            }
        } else {
            str = currTime.format(" %H:%M ");
            am.setString(" ");
        }

        time.setString(str);

        // Place the AM/PM label just right of the time text
        am.setPosition(time.getPositionX() + time.getWidth() / 2f + 5, time.getPositionY());

        switch (dateType) {
            case 1:
                // Month, day, weekday; the cases below reorder the same three fields.
                week.setString(currTime.format(" %b %d %a"));
                break;

            case 2:
                week.setString(currTime.format(" %d %b %a"));
                break;

            case 3:
                week.setString(currTime.format(" %a %b %d"));
                break;

            case 4:
                week.setString(currTime.format(" %a %d %b"));
                break;
        }

        // Text is set before the children draw, so each frame shows the current time.
        super.draw(canvas);
    }
}
