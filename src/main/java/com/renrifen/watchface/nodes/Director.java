package com.renrifen.watchface.nodes;

import android.content.Context;
import android.graphics.Canvas;
import android.text.format.Time;

import com.renrifen.watchface.types.CCRect;

import java.util.TimeZone;

/**
 * Holds the running scene and draws it: the game area (setGameSize) is scaled by the window width
 * over the game width, the same in both directions, with the game origin at the window's top-left.
 */
public class Director {
    private static Director sInstance;

    /**
     * The context whose assets TextureManager loads.
     */
    public Context mContext;

    private CCRect mWinSize;
    private CCRect mGameSize;
    private Scene mRunningScene;

    public static Director sharedDirector() {
        if (sInstance == null) {
            sInstance = new Director();
        }
        return sInstance;
    }

    public void setWinSize(CCRect winSize) {
        mWinSize = winSize;
    }

    public void setGameSize(CCRect gameSize) {
        mGameSize = gameSize;
    }

    /**
     * Replaces any running scene.
     */
    public void runWithScene(Scene scene) {
        mRunningScene = scene;
    }

    /**
     * Drops the running scene; onDraw draws nothing until the next runWithScene.
     */
    public void end() {
        mRunningScene = null;
    }

    /**
     * Makes the zone id (e.g. "Europe/Paris") the process default zone, which getCurrentTime and
     * the hands (Calendar) both read; null goes back to the system's zone.
     */
    public void updateTimeZone(String timeZone) {
        TimeZone.setDefault(timeZone == null ? null : TimeZone.getTimeZone(timeZone));
    }

    /**
     * A new Time set to now (System.currentTimeMillis, the clock the hands read through Calendar),
     * in the default zone, so a zone the system set while no broadcast was heard counts too.
     */
    public Time getCurrentTime() {
        Time time = new Time();
        time.set(System.currentTimeMillis());
        return time;
    }

    /**
     * Draws the running scene, if any; unscaled while the window or game size is not set.
     */
    public void onDraw(Canvas canvas) {
        if (mRunningScene == null) {
            return;
        }
        canvas.save();
        if (mWinSize != null && mGameSize != null) {
            float scale = mWinSize.size.getWidth() / mGameSize.size.getWidth();
            canvas.scale(scale, scale);
            canvas.translate(-mGameSize.origin.getX(), -mGameSize.origin.getY());
        }
        mRunningScene.visit(canvas);
        canvas.restore();
    }
}
